/*
 * Holds a current-weather reading as nested beans: the place name, a MainBean with the readings
 * and a SysBean with the country. Each part is reached through plain getters and setters.
 */
package com.lordavia.thermometerhygrometer.bean;

/**
 * The current-weather response as Gson fills it: the place's name and country, and the main readings (temperature in
 * kelvin, humidity in percent, pressure in hPa).
 */
public class Temp {
    /**
     * When the response has no such key, the object fields stay null, so getName, getMain and
     * getSys can all return null.
     */
    private String name;
    private MainBean main;
    private SysBean sys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MainBean getMain() {
        return main;
    }

    public void setMain(MainBean main) {
        this.main = main;
    }

    public SysBean getSys() {
        return sys;
    }

    public void setSys(SysBean sys) {
        this.sys = sys;
    }

    /**
     * The primitive fields keep 0 when the response leaves them out, so a reading of 0 can also
     * mean the value was missing.
     */
    public static class MainBean {
        private double temp;
        private int humidity;
        private double pressure;

        public double getTemp() {
            return temp;
        }

        public void setTemp(double temp) {
            this.temp = temp;
        }

        public int getHumidity() {
            return humidity;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public double getPressure() {
            return pressure;
        }

        public void setPressure(double pressure) {
            this.pressure = pressure;
        }
    }

    /**
     * Only the country is taken from this part of the response.
     */
    public static class SysBean {
        private String country;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }
}
