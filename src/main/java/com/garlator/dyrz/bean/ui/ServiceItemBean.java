/*
 * Holds one service entry for display: an id, a label and an int picture id, all changeable
 * through setters.
 */
package com.garlator.dyrz.bean.ui;

public class ServiceItemBean {
    private int id;
    private int pictureId;
    private String text;

    /**
     * Arguments come in the order id, text, pictureId, so putting the two ints in each other's
     * place still compiles.
     */
    public ServiceItemBean(int id, String text, int pictureId) {
        this.id = id;
        this.text = text;
        this.pictureId = pictureId;
    }

    public int getId() {
        return id;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getText() {
        return text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
