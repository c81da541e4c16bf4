/*
 * Reads and writes PaletteFolderConfig XML with JAXB, building a JAXB context from the model
 * class's package on each call. Reading goes through a StAX reader with external entities off and
 * unmarshals to the declared type; writing produces indented XML into a file, replacing any
 * earlier content.
 */
package com.tibco.tools.updatesite.devkit.helper;

import com.tibco.tools.updatesite.devkit.model.PaletteFolderConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class PaletteFolderConfigModelUtil {
	public static PaletteFolderConfig readPaletteFolderConfigXml(InputStream input) throws JAXBException, FileNotFoundException,
			XMLStreamException {
		Class<PaletteFolderConfig> docClass = PaletteFolderConfig.class;
		String packageName = docClass.getPackage().getName();
		JAXBContext jc = JAXBContext.newInstance(packageName);
		Unmarshaller u = jc.createUnmarshaller();
		XMLStreamReader r = null;
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			// do not resolve external entities
			f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			r = f.createXMLStreamReader(input);
			// Passing docClass binds the root element to PaletteFolderConfig whatever its element
			// name.
			JAXBElement<PaletteFolderConfig> doc = u.unmarshal(r, docClass);
			return doc.getValue();
		} finally {
			// Closing the reader does not close the caller's input stream, which the caller still
			// owns.
			if (r != null) {
				r.close();
			}
		}
	}

	public static void writePaletteFolderConfigXml(
			PaletteFolderConfig paletteFolder, File paletteFolderXml)
			throws JAXBException, IOException {
		Class<PaletteFolderConfig> clazz = PaletteFolderConfig.class;
		JAXBContext context = JAXBContext
				.newInstance(clazz.getPackage().getName());
		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
				Boolean.TRUE);
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(paletteFolderXml);
			m.marshal(paletteFolder, output);
		} finally {
			// The stream is closed even when marshalling throws, which can leave a partly written
			// file.
			if (output != null) {
				output.close();
			}
		}
	}
}
