package com.norvivo.taho.shipper.model;

/**
 * One choice of a single-choice list: the text shown, the value it stands for, and its tick.
 */
public class Filter {

    private String text;
    private String value;
    private boolean checked;

    public Filter(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
