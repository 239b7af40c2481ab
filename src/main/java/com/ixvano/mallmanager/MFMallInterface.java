package com.ixvano.mallmanager;

/**
 * What every data manager does with its section of the mall data: DataManager hands it the JSON
 * text, and the manager replaces its records with what it reads.
 */
public interface MFMallInterface {
	void parseJSON(String JSONstring);
}
