/*
 * Holds the picker's settings in package-private fields that ImagePickerActivity reads directly.
 * The nested builder fills one instance through chained setters, and build returns that same
 * instance, so setters called after build still change it. Fields left unset stay 0; a maxCount of
 * 0 refuses every tick.
 */
package com.zalvidor.instasquareemojisticker.polypicker;

/**
 * Settings of ImagePickerActivity: the colours (resource ids) of its title bar and the most
 * images the user may tick.
 */
public class Options {

    int textColor;
    int backgroundColor;
    int maxCount;

    public static class PickerOptionsBuilder {

        private final Options options = new Options();

        public PickerOptionsBuilder setTextColor(int colorResId) {
            options.textColor = colorResId;
            return this;
        }

        public PickerOptionsBuilder setBackgroundColor(int colorResId) {
            options.backgroundColor = colorResId;
            return this;
        }

        public PickerOptionsBuilder setMaxCount(int max) {
            options.maxCount = max;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
