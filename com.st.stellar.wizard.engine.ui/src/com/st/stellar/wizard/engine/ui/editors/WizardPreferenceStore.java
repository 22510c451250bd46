/*
 * Gives a wizard a preference store whose keys are prefixed with the wizard id and an underscore,
 * backed by a private in-memory JFace PreferenceStore. Every name-based read, write, default,
 * contains and event call adds the prefix before delegating. Listener registration, needsSaving
 * and the save and load methods pass straight through. The backing store has no file name, so the
 * no-argument save and load throw IOException, and persistence goes through the stream overloads,
 * whose data carries the prefixed keys.
 */
package com.st.stellar.wizard.engine.ui.editors;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

class WizardPreferenceStore implements IPreferenceStore {
    /**
     * Each wrapper has its own backing store, so values are not shared between instances, even
     * ones with the same wizard id.
     */
    private PreferenceStore _prefImpl = new PreferenceStore();
    private String wizardId;
     
    public WizardPreferenceStore(String wizardId) {
    	this.wizardId=wizardId;
	}

	public void setValue(String name,boolean value) {
		// With wizard id "gpio", for example, setValue("enabled", true) stores under
		// "gpio_enabled", and getBoolean("enabled") reads that key back.
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setValue(String name,String value) {
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setValue(String name,long value) {
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setValue(String name,int value) {
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setValue(String name,float value) {
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setValue(String name,double value) {
		_prefImpl.setValue(wizardId+"_"+name, value);
	}

	public void setToDefault(String name) {
		_prefImpl.setToDefault(wizardId+"_"+name);
	}

	public void setDefault(String name,boolean value) {
		_prefImpl.setDefault(wizardId+"_"+name, value);
	}

	public void setDefault(String name,String defaultObject) {
		_prefImpl.setDefault(wizardId+"_"+name, defaultObject);
	}

	public void setDefault(String name,long value) {
		_prefImpl.setDefault(wizardId+"_"+name, value);
	}

	public void setDefault(String name,int value) {
		_prefImpl.setDefault(wizardId+"_"+name, value);
	}

	public void setDefault(String name,float value) {
		_prefImpl.setDefault(wizardId+"_"+name, value);
	}

	public void setDefault(String name,double value) {
		_prefImpl.setDefault(wizardId+"_"+name, value);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		_prefImpl.removePropertyChangeListener(listener);
	}

	/**
	 * Unlike setValue, putValue sends no property change event, as the IPreferenceStore contract
	 * specifies.
	 */
	public void putValue(String name,String value) {
		_prefImpl.putValue(wizardId+"_"+name, value);
	}

	public boolean needsSaving() {
		return _prefImpl.needsSaving();
	}

	public boolean isDefault(String name) {
		return _prefImpl.isDefault(wizardId+"_"+name);
	}

	/**
	 * A name with neither a value nor a default reads as the type default: an empty string, zero
	 * or false.
	 */
	public String getString(String name) {
		return _prefImpl.getString(wizardId+"_"+name);
	}

	public long getLong(String name) {
		return _prefImpl.getLong(wizardId+"_"+name);
	}

	public int getInt(String name) {
		return _prefImpl.getInt(wizardId+"_"+name);
	}

	public float getFloat(String name) {
		return _prefImpl.getFloat(wizardId+"_"+name);
	}

	public double getDouble(String name) {
		return _prefImpl.getDouble(wizardId+"_"+name);
	}

	public String getDefaultString(String name) {
		return _prefImpl.getDefaultString(wizardId+"_"+name);
	}

	public long getDefaultLong(String name) {
		return _prefImpl.getDefaultLong(wizardId+"_"+name);
	}

	public int getDefaultInt(String name) {
		return _prefImpl.getDefaultInt(wizardId+"_"+name);
	}

	public float getDefaultFloat(String name) {
		return _prefImpl.getDefaultFloat(wizardId+"_"+name);
	}

	public double getDefaultDouble(String name) {
		return _prefImpl.getDefaultDouble(wizardId+"_"+name);
	}

	public boolean getDefaultBoolean(String name) {
		return _prefImpl.getDefaultBoolean(wizardId+"_"+name);
	}

	public boolean getBoolean(String name) {
		return _prefImpl.getBoolean(wizardId+"_"+name);
	}

	public void firePropertyChangeEvent(String name,Object oldValue,Object newValue) {
		// The event carries the prefixed key, which matches what listeners receive for changes
		// made through setValue.
		_prefImpl.firePropertyChangeEvent(wizardId+"_"+name, oldValue, newValue);
	}

	public boolean contains(String name) {
		return _prefImpl.contains(wizardId+"_"+name);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		// No wrapping takes place, so a listener comparing keys must expect the "<wizard id>_"
		// prefix.
		_prefImpl.addPropertyChangeListener(listener);
	}

	public void save() throws IOException {
		_prefImpl.save();
	}

	public void save(OutputStream out,String header) throws IOException {
		_prefImpl.save(out, header);
	}

	public void load() throws IOException {
		_prefImpl.load();		
	}

	/**
	 * Loaded keys must already carry this wizard's prefix to be visible through the getters here.
	 */
	public void load(InputStream in) throws IOException {
		_prefImpl.load(in);
	}
}
