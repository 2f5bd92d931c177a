package us.elrotro.conferenceapp2.module.partners;

/**
 * One category tick in the partners filter drawer; the name is the category's name.
 */
public class PartnerFilterItem {

	private String name;
	private boolean checked;

	public PartnerFilterItem(String name, boolean checked) {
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
