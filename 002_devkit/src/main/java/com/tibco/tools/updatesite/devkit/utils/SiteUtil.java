package com.tibco.tools.updatesite.devkit.utils;

import com.tibco.tools.updatesite.devkit.model.Site;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Reads and writes site.xml files
 */
public class SiteUtil {

    /**
     * Reads the site.xml file
     * 
     * @param siteXml   site.xml file
     * @return          Site model from JAXB
     * @throws JAXBException Related to JAXB (read) exceptions
     * @throws FileNotFoundException When the file does not exist
     * @throws XMLStreamException Related to XML Stream operation
     */
	public static Site readSiteXml(File siteXml) throws JAXBException, FileNotFoundException, XMLStreamException {
		
		Class<Site> docClass = Site.class;
	    
        String packageName = docClass.getPackage().getName();
        // The context is built from Site's package name, so that package must carry the JAXB
        // ObjectFactory or jaxb.index.
        JAXBContext jc = JAXBContext.newInstance(packageName);

        Unmarshaller u = jc.createUnmarshaller();
        XMLStreamReader r = null;
        FileInputStream input = null;
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entities in site.xml are not resolved by this reader.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            input = new FileInputStream(siteXml);
            r = factory.createXMLStreamReader(input);
            // Unmarshalling with the declared type binds the root element to Site whatever its
            // element name is.
            JAXBElement<Site> doc = u.unmarshal(r, docClass);
            return doc.getValue();
        }
    	finally {
        	if (r != null) {
        		r.close();
        	}
        	// Closing the stream reader does not close the file, so it is closed here.
        	IOUtils.closeQuietly(input);
        }
	}
	
    /**
     * Writes the site.xml file
     * 
     * @param site  Site model
     * @param siteXml site.xml file
     * @throws JAXBException Related to JAXB (write) exceptions
     * @throws IOException Related to IO operations
     */	
	public static void writeSiteXml(Site site, File siteXml) throws JAXBException, IOException {
		
		Class<Site> clazz = Site.class;
	    
        // Uses the same package-based context as readSiteXml, so both directions share one
        // binding.
        JAXBContext context = JAXBContext.newInstance(clazz.getPackage().getName());

        Marshaller m = context.createMarshaller();

        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

        FileOutputStream output = null;
        try {
            // Any existing site.xml is truncated and overwritten.
            output = new FileOutputStream(siteXml);

            m.marshal(site, output);
        }
	    finally {
	    	if (output != null) {
	    		output.close();	/* always close the output stream */
	    	}
	    }
	}		
}
