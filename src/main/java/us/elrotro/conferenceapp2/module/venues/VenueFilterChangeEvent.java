package us.elrotro.conferenceapp2.module.venues;

/**
 * Posted on EventBus by VenuesFilterFragment when a category is ticked or unticked.
 */
public class VenueFilterChangeEvent {

	private VenueCategoryItem item;

	public VenueFilterChangeEvent(VenueCategoryItem item) {
		this.item = item;
	}

	public VenueCategoryItem getItem() {
		return item;
	}
}
