/*
 * remain_time alone has a setter and can be changed in place; every other field keeps the value it
 * was given when the object was filled.
 */
package com.lannevel.box.entry;

/**
 * One entry of the lucky-draw list: its kind (1 a draw about to expire, 2 red packets still to collect, 3 a
 * withdraw about to expire), its remaining seconds, and the red-packet levels it needs.
 */
public class MyCashInfo {
    private int lucky_type;
    private int remain_time;
    private int level;
    private int current_level;
    private int lucky_gaps;
    /**
     * need_cash is a whole number, while current_cash_balance is a double.
     */
    private int need_cash;
    private double current_cash_balance;

    public int getLucky_type() {
        return lucky_type;
    }

    public int getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(int remain_time) {
        this.remain_time = remain_time;
    }

    public int getLevel() {
        return level;
    }

    public int getCurrent_level() {
        return current_level;
    }

    public int getLucky_gaps() {
        return lucky_gaps;
    }

    public int getNeed_cash() {
        return need_cash;
    }

    public double getCurrent_cash_balance() {
        return current_cash_balance;
    }
}
