package com.daltetia.util;

/**
 * The Data0..Data3 elements of a reply of the form &lt;Function&gt;&lt;Cmd/&gt;&lt;Status/&gt;&lt;Data0/&gt;..&lt;Data3/&gt;&lt;/Function&gt;.
 * A Data element that is missing stays null; an empty one is "".
 */
public class ParseResult01 {
    /**
     * Package-private so XmlPullParseUtil can fill them. Each holds trimmed text.
     */
    String data0;
    String data1;
    String data2;
    String data3;

    public String getData0() {
        return data0;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }
}
