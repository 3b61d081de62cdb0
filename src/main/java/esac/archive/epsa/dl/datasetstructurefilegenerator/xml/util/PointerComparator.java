/*
 * Orders JDOM elements by where their tag name sits in a fixed list of pointer tag names, for use
 * with Collections.sort. The constructor flag picks one of two seven-entry lists, index tags or
 * label pointer tags, which init fills once; compare then looks up both names' positions.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util;

import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

public class PointerComparator implements Comparator {

	// Selects which pointer order is used
	private int idFlag = 0;

	// Pointers sorting vector
	private List<String> pointerOrder = new ArrayList<String>();

	// Label pointers flag
	public static final int iPOINTERS = 0;

	// Index pointers flag
	public static final int iINDEXES = 1;

	/**
	 * Default constructor
	 */
	public PointerComparator() {
		this(iPOINTERS);
	}

	/**
	 * Constructor
	 * 
	 * @param flag
	 *            Pointer file type
	 */
	public PointerComparator(int flag) {
		idFlag = flag;
		// init must run after idFlag is set, because its switch reads the flag.
		init();
	}

	/**
	 * Inits internal variables
	 */
	private void init() {
		// Initializes comparator
		switch (idFlag) {
		case iINDEXES:
			pointerOrder.add(0, XmlTagText.INFO_FILE.tagName());
			pointerOrder.add(1, XmlTagText.MAIN_INDEX.tagName());
			pointerOrder.add(2, XmlTagText.BROWSE_INDEX.tagName());
			pointerOrder.add(3, XmlTagText.GEOMETRY_INDEX.tagName());
			pointerOrder.add(4, XmlTagText.MISSION_PHASES_INDEX.tagName());
			pointerOrder.add(5, XmlTagText.ORBIT_INDEX.tagName());
			pointerOrder.add(6, XmlTagText.PI_INDEX.tagName());
			break;
		// Any flag other than iINDEXES lands here, so an unknown flag gets the label pointer
		// order.
		default:
			pointerOrder.add(0, XmlTagText.POINTER_FILE.tagName());
			pointerOrder.add(1, XmlTagText.FORMAT_POINTER.tagName());
			pointerOrder.add(2, XmlTagText.FORMAT_LINK.tagName());
			pointerOrder.add(3, XmlTagText.DESC_POINTER.tagName());
			pointerOrder.add(4, XmlTagText.DESC_LINK.tagName());
			pointerOrder.add(5, XmlTagText.MAP_POINTER.tagName());
			pointerOrder.add(6, XmlTagText.MAP_LINK.tagName());
		}
	}

	/**
	 * Compares pointers order
	 * 
	 * @param e1
	 *            Element 1
	 * @param e2
	 *            Element 2
	 * @see java.util.Comparator
	 */
	@Override
	public final int compare(Object e1, Object e2) {
		// Both arguments must be JDOM Elements, or the casts throw ClassCastException.
		String s1 = ((Element) e1).getName();
		String s2 = ((Element) e2).getName();
		// A name missing from the list gets index -1, so it sorts before every listed name (e.g.
		// before the pointer file tag at 0) and ties with other unlisted names.
		if (pointerOrder.indexOf(s1) == pointerOrder.indexOf(s2)) {
			return 0;
		} else if (pointerOrder.indexOf(s1) > pointerOrder.indexOf(s2)) {
			return 1;
		} else {
			return -1;
		}
	}
}
