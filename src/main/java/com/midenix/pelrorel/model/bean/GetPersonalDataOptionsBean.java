package com.midenix.pelrorel.model.bean;

/**
 * One option of a profile list (e.g. a hobby) as the server sends it.
 */
public class GetPersonalDataOptionsBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
