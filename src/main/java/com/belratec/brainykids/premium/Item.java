/*
 * Immutable holder for one premium plan as parsed from the plan list JSON. Every field except the
 * numeric id keeps the raw string from the response, so display formatting such as the rupee sign
 * or the "/mo" suffix is added by the code that shows it.
 */
package com.belratec.brainykids.premium;

public class Item {
    private final  int id;
    private final String popular;
    private final String name;
    private final String save;
    private final String monthly;
    private final String total;
    /**
     * Filled from the JSON key validity_text. The activity shows it as the duration line.
     */
    private final String valid_days;
    private final String duration;

    public int getId() {
        return id;
    }

    public String getPopular() {
        return popular;
    }

    public String getName() {
        return name;
    }

    public String getSave() {
        return save;
    }

    public String getMonthly() {
        return monthly;
    }

    public String getTotal() {
        return total;
    }

    public String getValid_days() {
        return valid_days;
    }


    public String getDuration() { return duration; }

    public Item(int id, String popular, String name, String save, String monthly, String total, String valid_days, String duration) {
        this.id = id;
        this.popular = popular;
        this.name = name;
        this.save = save;
        this.monthly = monthly;
        this.total = total;
        this.valid_days = valid_days;
        this.duration = duration;
    }
}
