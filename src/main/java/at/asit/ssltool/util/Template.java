package at.asit.ssltool.util;

import org.apache.log4j.Logger;

/**
 * Holds the page template split at the placeholder into a header and a footer, so generated
 * content can be written between them.
 */
public class Template {
    private static final Logger logger = Logger.getLogger(Template.class);

    private static final String DEFAULT_TEMPLATE = "WEB-INF/templates/ssltemplate.html";
    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    private static Template instance = null;

    /**
     * Empty until setHTMLTemplate runs; the cached header and footer stay null until then.
     */
    private String htmlTemplate = "";
    private String placeholder = "<!-- CONTENT -->";
    private String cachedHeader = null;
    private String cachedFooter = null;

    final static int HEADER = 0;
    final static int FOOTER = 1;

    /**
     * Constructor - is private to avoid more than one instance.
     */
    private Template() {}

    /** 
     * Returns a Template instance.
     */
    public static Template getInstance()
    {
        if (instance == null) {                 /* if not, instantiate one */
            instance = new Template();
        }
        return instance;
    }

    /**
     * Set the name of the file that holds the template that has to be sent.
     * 
     * @param name
     *            The name of the file that holds the template that has to be
     *            sent.
     */
    public void setHTMLTemplate(String name) {
        // Same name as the current one skips the reload. A null name never equals a String, so it
        // falls through to the default.
        if (htmlTemplate.equals(name)) {
            // nothing changed
            return;
        }

        // Both null and "" select DEFAULT_TEMPLATE. Passing "" again later reloads the file,
        // because "" never equals the stored default name.
        if ((name == null) || (name.length() == 0)) {
            htmlTemplate = DEFAULT_TEMPLATE;
        } else {
            htmlTemplate = name;
        }

        // needs to be updated, as the parts (header, footer) changed
        updateCache(readTemplateFile(htmlTemplate), placeholder);
    }

    /**
     * Set the content placeholder. It defines the part in the file holding the
     * template, where the content has to be inserted.
     * 
     * @param placeholder
     *            The content placeholder.
     */
    private void setContentPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Get the header of template page.
     * 
     * @return The header of the template page.
     */
    public String getCachedHeader() {
        return cachedHeader;
    }

    /**
     * Get the footer of the template page.
     * 
     * @return The footer of the template page.
     */
    public String getCachedFooter() {
        return cachedFooter;
    }

    /**
     * Stores the header and footer part to be sent from the template page.
     */
    void updateCache(String content, String placeholder) {
        // String.split treats the placeholder as a regular expression. "<!-- CONTENT -->" contains
        // no metacharacters, so it matches literally.
        String[] fragment = splitTemplate(content, placeholder);

        // Fewer than two parts covers both an unreadable file (null) and a template without the
        // placeholder; both give an empty header and footer. With several placeholders, only the
        // first two fragments are used and the rest are dropped.
        if ((fragment != null)
                && (fragment.length > 1)) {
            cachedHeader = fragment[HEADER];
            cachedFooter = fragment[FOOTER];
        } else {
            cachedHeader = "";
            cachedFooter = "";
        }
    }

    /**
     * Splits a Template into two parts. One part that has to be send before the
     * content and one part that has to be send thereafter.
     * 
     * @param template
     *            The HTML template.
     * @param placeholder
     *            A String identifying the part of the template where the
     *            content is inserted.
     * @return A String array that contains the parts of the template: Index
     *         0 holds the part that has to be sent before the content and Index
     *         1 the one that has to be sent thereafter; null if the template is null.
     */
    public String[] splitTemplate(String template, String placeholder) {
        if (logger.isDebugEnabled()) {
            logger.debug("Trying split template \n" + template + "\n at \n" + placeholder);
        }
        
        if (template == null) {
            return null;

        } else {
            // split drops trailing empty strings, so a template ending exactly with the
            // placeholder yields one element. updateCache then falls back to empty parts.
            return template.split(placeholder);
        }
    }

    private String readTemplateFile(String filename) {
        // Returns null when the file cannot be found or read.
        return new Resource(filename).read();
    }
}
