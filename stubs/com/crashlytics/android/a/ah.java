/*
 * Stand-in for the analytics service's custom event: a(name) and b(detail) set its fields.
 */
package com.crashlytics.android.a;

public class ah {

    public String name;
    public String detail;

    public ah a(String name) {
        this.name = name;
        return this;
    }

    public ah b(String detail) {
        this.detail = detail;
        return this;
    }
}
