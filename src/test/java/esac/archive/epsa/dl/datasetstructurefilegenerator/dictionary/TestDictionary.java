/*
 * A DictionaryRepository subclass that serves keyword and object definitions from the
 * dictionary.xml test resource and counts each request by name. getDocument replaces every keyword
 * reference of an object with the full definition, so each answer is complete on its own. fill
 * walks a PdsFileMetadata tree and copies its keywords and nested objects into wODLObject
 * instances, recursing into each child.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsFileMetadata;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Test stand-in for the caller's data dictionary back end: answers the queries from the
 * hand-written definitions in dictionary.xml, and counts them.
 */
public class TestDictionary extends DictionaryRepository {

    /**
     * The root of dictionary.xml, parsed once per instance and only read afterwards.
     */
    private final Element definitions;

    /** Number of queries per name. */
    public final Map<String, Integer> queries = new HashMap<String, Integer>();

    public TestDictionary() throws Exception {
        definitions = new SAXBuilder().build(getClass().getResource("/dictionary.xml")).getRootElement();
    }

    @Override
    public Document getDocument(String queryType, String passed) throws Exception {
        // Counts are keyed by the full passed string, including any label parameters.
        Integer count = queries.get(passed);
        queries.put(passed, count == null ? 1 : count + 1);
        // A label query names the label followed by "&sensor=...", "&instrument=..." and "&mission=...".
        String name = passed.split("&")[0];
        boolean keyword = queryType.equals("keywordName");
        // Whichever kind is missing, the answer is a document whose root name marks the miss, e.g.
        // noSuchObject.
        Element found = find(keyword ? "keyword" : "object", name);
        if (null == found) {
            return new Document(new Element(keyword ? "noSuchKeyword" : "noSuchObject"));
        }
        // Cloned so that filling in the references below leaves the shared definitions unchanged.
        Element answer = (Element) found.clone();
        for (String group : new String[] {"requiredKeywords", "optionalKeywords"}) {
            Element keywords = answer.getChild(group);
            if (null != keywords) {
                for (Object reference : keywords.getChildren()) {
                    // Each reference receives the content of the keyword definition that has the
                    // same name attribute.
                    Element definition = find("keyword", ((Element) reference).getAttributeValue("name"));
                    ((Element) reference).setContent(definition.cloneContent());
                }
            }
        }
        return new Document(answer);
    }

    private Element find(String kind, String name) {
        for (Object child : definitions.getChildren(kind)) {
            if (name.equals(((Element) child).getAttributeValue("name"))) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Fills an object with the keywords and objects of a label read from a volume, as the
     * library's caller does.
     */
    public void fill(wODLObject target, PdsFileMetadata tree) throws Exception {
        // Rewinds the tree's key cursor, so the walk starts at the first keyword even if the tree
        // was read before.
        tree.resetCount();
        while (tree.hasMoreKeys()) {
            String key = tree.getNextKey();
            // OBJECT statements and pointers are not copied as keywords; objects arrive through
            // the children loop below.
            if (key.equals("OBJECT") || key.startsWith("^")) {
                continue;
            }
            String value = tree.getNextValue().toString();
            // A file-level target also receives this repository so it can look the keyword up;
            // nested objects are set without it.
            if (target instanceof wODLFile) {
                ((wODLFile) target).setKeyword(key, value, tree.getLineNumber(), this);
            } else {
                target.setKeyword(key, value, tree.getLineNumber());
            }
        }
        for (Enumeration<Object> children = tree.children(); children.hasMoreElements();) {
            PdsFileMetadata child = (PdsFileMetadata) children.nextElement();
            // Each child becomes a new ODL-type object, which is filled recursively before it is
            // attached to its parent under the child's name.
            wODLObject object = getODLObject(child.getPdsMetadataName(), ODLType.ODL);
            fill(object, child);
            target.setObject(child.getPdsMetadataName(), object);
        }
    }
}
