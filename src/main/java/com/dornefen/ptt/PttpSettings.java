/*
 * Reads and writes engine settings by integer key through PttpModuleJNI. It offers typed getters
 * and setters, a variant getter, per-key observers and a license hook. Several methods are
 * aliases: save calls sync, initFromLicense calls setLicense, and getBoolean, hasCapability and
 * isEnabled all return getBool for the same key. ServiceEventVisitor reads keys 97, 109 and 116
 * this way.
 */
package com.dornefen.ptt;

import app.audio.NativeObject;

/**
 * Proxy of the engine's key/value settings store.
 */
public class PttpSettings {
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public PttpSettings(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpSettings obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Wraps an existing native object without owning it. A null object gives pointer 0.
     */
    public PttpSettings(NativeObject object) {
        this((object == null) ? 0 : object.cPtr, false);
    }

    public boolean getBool(int key) {
        return PttpModuleJNI.PttpSettings_getBool(swigCPtr, this, key);
    }

    public int getInt(int key) {
        return PttpModuleJNI.PttpSettings_getInt(swigCPtr, this, key);
    }

    public String getString(int key) {
        return PttpModuleJNI.PttpSettings_getString(swigCPtr, this, key);
    }

    /**
     * The value comes back as a new proxy marked as owning its native value, unlike the non-owning
     * view built from a NativeObject.
     */
    public PttpVariant getValue(int key) {
        return new PttpVariant(PttpModuleJNI.PttpSettings_getValue(swigCPtr, this, key), true);
    }

    public boolean isSet(int key) {
        return PttpModuleJNI.PttpSettings_isSet(swigCPtr, this, key);
    }

    public void setBool(int key, boolean value) {
        PttpModuleJNI.PttpSettings_setBool(swigCPtr, this, key, value);
    }

    public void setInt(int key, int value) {
        PttpModuleJNI.PttpSettings_setInt(swigCPtr, this, key, value);
    }

    public void setString(int key, String value) {
        PttpModuleJNI.PttpSettings_setString(swigCPtr, this, key, value);
    }

    public void sync() {
        PttpModuleJNI.PttpSettings_sync(swigCPtr, this);
    }

    public void save() {
        sync();
    }

    public void setLicense(PttpLicense license) {
        PttpModuleJNI.PttpSettings_setLicense(swigCPtr, this, PttpLicense.getCPtr(license), license);
    }

    public void initFromLicense(PttpLicense license) {
        setLicense(license);
    }

    /**
     * A listener made with its public constructor already has its native director connected, and
     * that native pointer is what gets registered under the key.
     */
    public void addObserver(int key, PttpSettingsListener listener) {
        PttpModuleJNI.PttpSettings_addObserver(swigCPtr, this, key, PttpSettingsListener.getCPtr(listener), listener);
    }

    /**
     * Removal takes only the listener, not a key.
     */
    public void removeObserver(PttpSettingsListener listener) {
        PttpModuleJNI.PttpSettings_removeObserver(swigCPtr, this, PttpSettingsListener.getCPtr(listener), listener);
    }

    public boolean getBoolean(int key) {
        return getBool(key);
    }

    public boolean hasCapability(int key) {
        return getBool(key);
    }

    public boolean isEnabled(int key) {
        return getBool(key);
    }
}
