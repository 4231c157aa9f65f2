// Stand-in for IronSource's impression data: placement name, revenue in USD, precision.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String placement;
    private final Double revenue;
    private final String precision;

    /**
     * Built here from three plain values, whereas the real class is built from JSON data.
     */
    public ImpressionData(String placement, Double revenue, String precision) {
        this.placement = placement;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getPlacement() {
        return placement;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }
}
