/*
 * Checks the data directory element of the volume XML, groups its files into label sets and
 * reports files that no label refers to. The constructor hands ScanUtilities the dataDir child of
 * the root, which is null when that child is absent. parse() first runs a pass over the
 * pdsLabelFile children with pointer type 0, then drops files recorded as deleted. It then runs a
 * pass over the remaining files with type -1, drops deleted files again, logs whatever is left and
 * appends the collected label sets to the element.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.XMLVolumeCreator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class DataBuilder extends ScanUtilities {

	private static Log log = LogFactory.getLog(DataBuilder.class);

	public DataBuilder(DataSetReader datasetReader, Document xmlDocument, Document staticXml, boolean partialScan) {
		super(datasetReader, xmlDocument, staticXml, partialScan, xmlDocument.getRootElement().getChild(XmlTagText.DATA_DIR.tagName()));
	}

	@SuppressWarnings("unchecked")
	public final void parse(XMLVolumeCreator xmlScanner) throws Exception {
		log.debug("Into DataBuilder.parse()");

		if(null == this.getElementData()) return;

		// An empty dataDir element is only checked on a full scan; a partial scan returns here
		// without logging.
		if(this.getElementData().getContentSize()==0 && this.isPartialScan()) return;

		if(this.getDatasetReader().isDirEmpty(this.getDirectoryName()) && !this.isPartialScan()) {
			log.error("DATA/ ["+this.getDirectoryName()+"] directory is empty");
		}


		List lLabels = this.getElementData().getChildren(XmlTagText.LABEL_FILE.tagName());
		if(lLabels != null) {
			log.debug("Retrieved ["+lLabels.size()+"] children with local name ["+XmlTagText.LABEL_FILE.tagName()+"] from [<"+this.getElementData().getName()+">-"+this.getElementData().getValue()+"]");
		}

		List lProducts = this.getElementData().getChildren();

		if(lProducts != null) {
			log.debug("Retrieved ["+lProducts.size()+"] children from [<"+this.getElementData().getName()+">-"+this.getElementData().getValue()+"]");
		}

		Vector labelSets = new Vector(lLabels.size());

		int i=0;

		Attribute pathAtt=null;
		Vector vLabelSets = null;
		Iterator iLabels=lLabels.iterator();
		log.debug("Starting BuildLabelSet() with Default type");
		while(iLabels.hasNext()){
			Element eLabel = (Element)iLabels.next();
			// 0: default pointer type
			vLabelSets = super.buildLabelSet(xmlScanner,eLabel,0);
			if(null!=vLabelSets) {
				labelSets.addAll(vLabelSets);
			}
		}

		// JDOM's getChildren() returns a live list, so removing from lProducts detaches the
		// element from the document. The element to remove is the value that
		// getFilesMap().remove() returns.
		for(i=0; i<this.getDeletedFiles().size(); i++) {
			lProducts.remove(this.getFilesMap().remove(this.getDeletedFiles().get(i)));
		}
		// The list is cleared so that the second removal loop handles only files recorded during
		// the unknown-type pass.
		this.getDeletedFiles().removeAllElements();

		Iterator iProducts = this.getFilesMap().values().iterator();
		while(iProducts.hasNext()) {
			Element eProduct = (Element)iProducts.next();
			// -1: unknown pointer type
			vLabelSets = super.buildLabelSet(xmlScanner,eProduct,-1);
			if(null!=vLabelSets) {
				labelSets.addAll(vLabelSets);
			}
		}

		for(i=0; i<this.getDeletedFiles().size(); i++) {
			lProducts.remove(this.getFilesMap().remove(this.getDeletedFiles().get(i)));
		}

		iProducts = this.getFilesMap().values().iterator();
		while(iProducts.hasNext()) {
			Element eProduct = (Element)iProducts.next();
			pathAtt = eProduct.getAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName()); 
			// The path attribute is appended as-is, so it must end with its own separator. For
			// example, directory DATA, path SUB/ and text F.DAT give DATA/SUB/F.DAT where the
			// separator is '/'.
			String path = this.getDirectoryName()+File.separatorChar;
			if(null!=pathAtt) path += pathAtt.getValue();
			path += eProduct.getText();
			log.error("Unreferenced file ["+path+"]");
		}

		// The label sets are added only after the report, with default-type sets first and
		// unknown-type sets after them.
		for(i=0; i<labelSets.size(); i++) {
			this.getElementData().addContent((Element)labelSets.get(i));
		}
		log.debug("End of DataBuilder.parse()");
	}


}
