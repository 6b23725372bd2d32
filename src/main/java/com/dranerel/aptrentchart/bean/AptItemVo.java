/*
 * Holds one complex row of the selection list: its name, gubun, sigungu code, address and check
 * state. Only the check state can change after construction, through setSelected.
 */
package com.dranerel.aptrentchart.bean;

/**
 * One complex of the selection list, with its check state.
 */
public class AptItemVo {

    private String name;
    private String localCode;
    private String addr;
    private boolean selected;
    private String gubun;

    public AptItemVo(String name, String localCode, String addr, boolean selected, String gubun) {
        this.name = name;
        this.localCode = localCode;
        this.addr = addr;
        this.selected = selected;
        this.gubun = gubun;
    }

    public String getName() { return name; }
    public String getGubun() { return gubun; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
