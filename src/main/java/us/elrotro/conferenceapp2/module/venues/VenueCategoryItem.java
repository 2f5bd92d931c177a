package us.elrotro.conferenceapp2.module.venues;

/**
 * One category tick in the venues filter drawer; the name is the category's type.
 */
public class VenueCategoryItem {

	private String name;
	private boolean checked;

	public VenueCategoryItem(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}
}
