package us.elrotro.conferenceapp2.module.partners;

/**
 * Posted on EventBus by PartnersFilterFragment when a category is ticked or unticked.
 */
public class PartnerFilterChangeEvent {

	private PartnerFilterItem item;

	public PartnerFilterChangeEvent(PartnerFilterItem item) {
		this.item = item;
	}

	public PartnerFilterItem getItem() {
		return item;
	}
}
