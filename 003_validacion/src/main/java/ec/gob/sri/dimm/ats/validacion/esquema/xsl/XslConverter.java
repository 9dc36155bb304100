/*
 * Applies XSLT stylesheets loaded from the classpath to an XML file and writes the output to a
 * result file. convert runs a single stylesheet as a Transformer over a SAX source.
 * convertWithChainFilter chains one XMLFilter per stylesheet, each reading from the previous one
 * and the first from the parser, and drives the chain with an identity Transformer. In both paths
 * the source XML is parsed namespace-aware, with external general and parameter entities turned
 * off. The source file, stylesheet path and result file all come from the constructor.
 */
package ec.gob.sri.dimm.ats.validacion.esquema.xsl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

public class XslConverter {

	private File archivoXML;
	private File resultFile;
	private String rutaXSLT;

	public XslConverter(File archivoXML, String rutaXSLT, File resultFile) {
		this.archivoXML = archivoXML;
		this.rutaXSLT = rutaXSLT;
		this.resultFile = resultFile;
	}

	/**
	 * Método que realiza transformación de un XSLT a partir des su ruta en formato String y del archivo XML desde donde se obtendrán los datos. El resultado es escrito en el archivo
	 * destino.
	 *
	 */
	public void convert() throws Exception {
		FileInputStream fileSource = new FileInputStream(archivoXML);
		InputStream templateFile = XslConverter.class.getResourceAsStream(this.rutaXSLT);
		TransformerFactory transformerFactory = SAXTransformerFactory.newInstance();
		// The stylesheet is compiled before the source is parsed, so a broken template fails
		// before any XML is read.
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(templateFile));
		// El XML de origen se lee sin resolver entidades externas
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Passing the configured reader inside the SAXSource makes the transformer parse with it,
		// so the entity settings above apply to the source document.
		Source s = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(fileSource));
		Result r = new StreamResult(resultFile);

		transformer.transform(s, r);
	}

	public void convertWithChainFilter(List<String> xslFilters) throws FileNotFoundException, ParserConfigurationException, SAXException, TransformerException {

		List<XMLFilter> filtros = new ArrayList<XMLFilter>();
		FileInputStream fileSource = new FileInputStream(archivoXML);
		BufferedInputStream bis = new BufferedInputStream(fileSource);
		InputSource input = new InputSource(bis);
		SAXParserFactory spf = SAXParserFactory.newInstance();

		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = spf.newSAXParser();
		XMLReader reader = parser.getXMLReader();

		TransformerFactory transformerFactory = SAXTransformerFactory.newInstance();

		// List order is application order: element 0 sees the parsed XML and element i sees the
		// output of element i-1. For example, with a.xsl then b.xsl, the reader feeds the a.xsl
		// filter and its output feeds the b.xsl filter.
		int numeroDeFiltros = xslFilters.size();
		if (numeroDeFiltros >= 1) {

			InputStream templateFile = XslConverter.class.getResourceAsStream(xslFilters.get(0));

			// newXMLFilter is declared only on SAXTransformerFactory, so the factory is cast to
			// reach it.
			XMLFilter filter1 = ((SAXTransformerFactory) transformerFactory).newXMLFilter(new StreamSource(templateFile));
			filter1.setParent(reader);
			// Index i of filtros always holds the filter for index i of xslFilters; the loop
			// relies on this to find each parent.
			filtros.add(0, filter1);

			for (int i = 1; i < numeroDeFiltros; i++) {
				templateFile = XslConverter.class.getResourceAsStream(xslFilters.get(i));
				XMLFilter filter = ((SAXTransformerFactory) transformerFactory).newXMLFilter(new StreamSource(templateFile));
				filter.setParent(filtros.get(i -1));
				filtros.add(i, filter);

			}

		}
		// A Transformer built without a stylesheet copies its input unchanged, so this step only
		// serializes the events coming out of the last filter.
		Transformer transformer = transformerFactory.newTransformer();
		// The last filter acts as the reader, so parsing input through it pulls events through
		// every earlier filter and down to the parser.
		SAXSource transformSource = new SAXSource(filtros.get(numeroDeFiltros -1), input);
		Result result = new StreamResult(resultFile);

		transformer.transform(transformSource, result);
	}

}
