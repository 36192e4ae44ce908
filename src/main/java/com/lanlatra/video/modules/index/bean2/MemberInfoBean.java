/*
 * A read-only holder of a member's medal fields, reached through accessors named like the fields;
 * IndexRepository.getMemberInfo delivers it.
 */
package com.lanlatra.video.modules.index.bean2;

/**
 * A member's worn medal and medal count (memberInfo); medalId 0 means none worn.
 */
public class MemberInfoBean {
    private int medalId;
    private int medalLevel;
    private String medalName;
    private int medalCount;

    public int medalId() {
        return medalId;
    }

    public int medalLevel() {
        return medalLevel;
    }

    public String medalName() {
        return medalName;
    }

    public int medalCount() {
        return medalCount;
    }
}
