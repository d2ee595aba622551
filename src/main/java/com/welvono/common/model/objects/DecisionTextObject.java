package com.welvono.common.model.objects;

/**
 * One line of decision text: the XML Item's text, StyleNo, ParaNo and ItemNo.
 */
public class DecisionTextObject {

    private final String text;
    private final int style;
    private final int alignment;
    private final int row;

    public DecisionTextObject(String text, int style, int alignment, int row) {
        this.text = text;
        this.style = style;
        this.alignment = alignment;
        this.row = row;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getRow() {
        return row;
    }
}
