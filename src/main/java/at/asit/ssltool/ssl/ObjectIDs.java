/*
 * Loads a resource bundle of object identifier names into a static field and looks up names from
 * it. init must run first. If the bundle is missing, the error is printed and logged, the field
 * stays null and getName then throws.
 */
package at.asit.ssltool.ssl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Maps object identifiers to readable names from a resource bundle
 */

public class ObjectIDs {
	// Logfile
	private static final Logger logger = Logger.getLogger(ObjectIDs.class);
    
    private static ResourceBundle bundle;
    
    
    public static void init() {
    	readBundle();
    }

	public static void readBundle()
	{
		String objectIDsBundle = "at.asit.ssltool.resources.ObjectID";
		
		try
		{
			bundle = ResourceBundle.getBundle(objectIDsBundle);
		}
		catch(MissingResourceException mre)
		{
			System.out.println("readBundle() - Resources not found - objectIDsBundle=" + objectIDsBundle);
			logger.error("readBundle() - Resources not found - objectIDsBundle=" + objectIDsBundle, mre);
		}
	}
   
	public static ResourceBundle getBundle() {
		return bundle;
	}
    
	public static String getName(String objectID) {
		// ResourceBundle.getString throws MissingResourceException for an identifier that is not
		// in the bundle.
		return bundle.getString(objectID);
	}
}
