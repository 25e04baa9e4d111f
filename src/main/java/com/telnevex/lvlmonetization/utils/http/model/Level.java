/*
 * Level holds a set of on/off switches plus a nested Strategy of tuning values, each starting from
 * a fixed default until a setter replaces it. Strategy in turn owns a Home and a Timer, which have
 * the same interval/frequency shape and differ only in their defaults.
 */
package com.telnevex.lvlmonetization.utils.http.model;

import java.util.ArrayList;

public class Level {

    /**
     * With no setter calls, all four level flags read true and the privacy-alert and dialog flags
     * read false.
     */
    private boolean level0 = true;
    private boolean level1 = true;
    private boolean level2 = true;
    private boolean level3 = true;

    private boolean privacyalert = false;
    private boolean coinalert = false;
    private boolean dialog = false;

    /**
     * Strategy, Home and Timer are inner (non-static) classes, so they can be created here
     * directly, while code outside Level needs an existing Level to create one (level.new
     * Strategy()).
     */
    private Strategy strategy = new Strategy();


    public boolean getDialog() {
        return dialog;
    }

    public boolean getLevel0() {
        return level0;
    }

    public boolean getLevel1() {
        return level1;
    }

    public boolean getLevel2() {
        return level2;
    }

    public boolean getLevel3() {
        return level3;
    }

    public boolean getPrivacyalert() {
        return privacyalert;
    }

    /**
     * Returns the held object itself, so changes made through it show up in this Level; after
     * setStrategy(null) it returns null.
     */
    public Strategy getStrategy() {
        return strategy;
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    public void setLevel0(boolean level0) {
        this.level0 = level0;
    }

    public void setLevel1(boolean level1) {
        this.level1 = level1;
    }

    public void setLevel2(boolean level2) {
        this.level2 = level2;
    }

    public void setLevel3(boolean level3) {
        this.level3 = level3;
    }

    public void setPrivacyalert(boolean privacyAlert) {
        this.privacyalert = privacyAlert;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public class Strategy {
        /**
         * Defaults: maximum 50, an empty exclude list, cvrate 0, and extData null until set.
         */
        private int maximum = 50;
        private ArrayList<String> exclude = new ArrayList<>();
        private Home home = new Home();

        private Timer timer = new Timer();

        private int cvrate = 0;
        private String extData;

        public int getCvrate() {
            return cvrate;
        }

        /**
         * Returns the live list rather than a copy, so adding to it changes this Strategy.
         */
        public ArrayList<String> getExclude() {
            return exclude;
        }

        public String getExtData() {
            return extData;
        }

        public Home getHome() {
            return home;
        }

        public int getMaximum() {
            return maximum;
        }

        public Timer getTimer() {
            return timer;
        }

        public void setCvrate(int cvrate) {
            this.cvrate = cvrate;
        }

        public void setExclude(ArrayList<String> exclude) {
            this.exclude = exclude;
        }

        public void setExtData(String extData) {
            this.extData = extData;
        }

        public void setHome(Home home) {
            this.home = home;
        }

        public void setMaximum(int maximum) {
            this.maximum = maximum;
        }

        public void setTimer(Timer timer) {
            this.timer = timer;
        }
    }

    /**
     * Home defaults to interval 10000 and frequency 3, while Timer below defaults to 300000 and 2,
     * so Timer's default interval is 30 times Home's.
     */
    public class Home {
        long interval = 10000;
        int frequency = 3;

        public int getFrequency() {
            return frequency;
        }

        public long getInterval() {
            return interval;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }

    public class Timer {
        long interval = 300000;
        int frequency = 2;

        public int getFrequency() {
            return frequency;
        }

        public long getInterval() {
            return interval;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }

    public class Locker {
    }

    public class Ghost {
    }


}
