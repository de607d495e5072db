package com.ibm.log.mgr;

import java.util.Properties;

/**
 * One configuration node of a {@link DataStoreSupport}.  Once the data
 * store is initialized, setting or removing a property tells the data
 * store's listeners that the node changed.
 */
public class DataStoreConfig extends Properties {
    private static final String CR = "(C) Copyright Sample Vendor 2001.";

    static final long serialVersionUID = 1L;

    private transient DataStoreSupport dataStore;
    private boolean loadedFromDataStore = false;

    /**
     * @param name The node name, kept under the <code>name</code> key.
     * @param dataStore The data store holding the node or <code>null</code>.
     */
    public DataStoreConfig(String name, DataStoreSupport dataStore) {
        super();
        super.setProperty("name", name);
        this.dataStore = dataStore;
    }

    /**
     * Removes a property and reports the change.
     *
     * @param key The property key.
     * @return The previous value or <code>null</code>.
     */
    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        changed();
        return old;
    }

    void setDataStore(DataStoreSupport dataStore) {
        this.dataStore = dataStore;
    }

    public void setLoadedFromDataStore(boolean loaded) {
        loadedFromDataStore = loaded;
    }

    /**
     * Sets a property and reports the change.
     *
     * @param key The property key.
     * @param value The value.
     * @return The previous value or <code>null</code>.
     */
    public synchronized Object setProperty(String key, String value) {
        Object old = super.setProperty(key, value);
        changed();
        return old;
    }

    private void changed() {
        if (dataStore != null) {
            dataStore.fireConfigChange(this);
        }
    }
}
