/*
 * Entry point of the native extension: each createContext call returns a new YwttContext, whatever
 * the context type.
 */
package com.pelrevex.airapp;

import com.adobe.fre.FREExtension;

public class YwttExtension implements FREExtension {

    @Override
    public YwttContext createContext(String contextType) {
        return new YwttContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
