/*
 * Mutable holder whose getters return exactly what the matching setters last stored. Nothing in it
 * builds, compares or copies entries, so callers decide what each value means.
 */
package com.quarovia.location.ipsmap.model.bean;

/**
 * Plain holder in which strings start null, level at 0 and enabled at false until their setters
 * run. No field is checked or normalized.
 */
public class GenreItem {

    private String code;
	/**
	 * Takes any int, including negative values; nothing here limits its range.
	 */
	private int level;
	private String label;
	private String address;
    /**
     * Stays false unless setEnabled(true) is called, so an entry built without that call reads as
     * disabled.
     */
    private boolean enabled;
	private String title;
	private String summary;

	public String getAddress() {
		return address;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAddress(String address) {
		this.address = address;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	public int getLevel() {
		return level;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
