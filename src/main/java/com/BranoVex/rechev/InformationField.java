package com.BranoVex.rechev;

import android.widget.Button;

/**
 * One row of a screen's list: two label/value pairs, right then left. A chassis-number row
 * carries the copy button in place of the left pair.
 */
public class InformationField {
    private String titleRight;
    private String descRight;
    private String titleLeft;
    private String descLeft;
    private Button mButt;

    public InformationField(String titleRight, String descRight, String titleLeft, String descLeft) {
        this.titleRight = titleRight;
        this.descRight = descRight;
        this.titleLeft = titleLeft;
        this.descLeft = descLeft;
    }

    public InformationField(String titleRight, String descRight, Button mButt) {
        this.titleRight = titleRight;
        this.descRight = descRight;
        this.mButt = mButt;
    }

    public String getTitleRight() {
        return titleRight;
    }

    public String getDescRight() {
        return descRight;
    }

    public String getTitleLeft() {
        return titleLeft;
    }

    public String getDescLeft() {
        return descLeft;
    }
}
