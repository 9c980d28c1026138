package com.daltetia.util;

/**
 * One tire's reading: pressure in kPa and temperature in °C.
 */
public class TireInfo {
    /**
     * Plain ints. No fraction of a kPa or degree is kept, and an unset reading is 0, the same as a
     * real 0.
     */
    private int pressure;
    private int temperature;

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
