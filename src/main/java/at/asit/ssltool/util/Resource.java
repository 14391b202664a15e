/*
 * Finds a named resource and reads it whole as text. asFile first treats the name as a file system
 * path, then falls back to the class path location from asURL, decoded as UTF-8 so that escapes in
 * the URL become real path characters. asInputStream opens that file and read turns the stream
 * into a String. Failures are logged rather than thrown: a missing file ends in a null result,
 * while a read error partway through returns the text read so far.
 */
package at.asit.ssltool.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

public class Resource {
    private static final Logger logger = Logger.getLogger(Resource.class);
    private String name;

    public Resource(String name) {
        this.name = name;
    }

    public URL asURL() {
        // Class.getResource resolves a name without a leading slash relative to this class's
        // package, and a name with a leading slash from the class path root.
        return Resource.class.getResource(name);
    }

    public File asFile() {
        // A name that exists as a path, whether absolute or relative to the working directory,
        // wins over the class path lookup.
        File result = new File(name);

        if (result.exists()) {
            return result;
        }

        //variant 2: reading from path
        try {
            // URL.getFile keeps percent escapes, so a path containing a space arrives as %20 and
            // does not exist on disk until decoded. URLDecoder also turns any + into a space.
            result = new File(URLDecoder.decode(asURL().getFile(), "UTF-8")); // avoid %20 symbol
            if (result.exists()) {
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("Decoding url " + asURL().getFile() + " failed!");
        }

        // Reached when neither the plain path nor the decoded class path location points to an
        // existing file.
        logger.error("Creating File from resource " + name + " failed!");
        return null;
    }

    public InputStream asInputStream() {
        BufferedInputStream result = null;
        try {
            result = new BufferedInputStream(new FileInputStream(asFile()));
        } catch (FileNotFoundException e) {
            logger.error("Creating InputStream from resource " + name + " failed!");
        }
        return result;
    }

    public String read() {
        try {
            // The broad catch also takes runtime exceptions from the steps below and turns them
            // into a logged null.
            return inputStreamToString(asInputStream());
        } catch (Exception e) {
            logger.error("Reading resource " + name + " failed!");
        }
        return null;
    }

    private String readerToString (Reader is) {
        StringBuffer buffer = new StringBuffer();
        // Reads in chunks of 8192 characters and appends only the n characters each read filled.
        // The loop ends when read returns -1 at end of stream.
        char[] ch =  new char[8192];
        try {
            int n;
            while ((n = is.read(ch)) > 0) {
                buffer.append(ch, 0, n);
            }
        } catch(IOException e) {
            logger.error("reading StringBuffer failed!", e);
        }
        return buffer.toString();
    }

    private String inputStreamToString (InputStream is) {
        String result = null;
        try { 
            // InputStreamReader without a charset decodes with the platform default encoding.
            result = readerToString(new InputStreamReader(is));
        } catch (Exception e) {
            logger.debug("converting stream to String failed!", e);
        }
        return result;
    }
}
