/*
 * Converts between an XML stream and a tree of ItemNode objects, each holding an element's name,
 * its attributes in document order and its child elements. readXml pulls the stream through a pull
 * parser and rebuilds the tree recursively, handing back only the root's children. writeXML wraps
 * a list of nodes in a root element named zones and serializes that tree depth-first into an
 * app-private file. Text between elements is skipped on reading and never written, so a round trip
 * keeps only names, attributes and nesting.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads and writes the zones files: one root element whose child elements, with their
 * attributes and children, are ItemNodes.
 */
public class XMLMonk {

    /**
     * Returns the root element's child elements, or null when the stream can't be read as XML.
     * The stream is closed.
     */
    public ArrayList<ItemNode> readXml(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            // nextTag moves past the XML declaration and whitespace onto the root's start tag,
            // which readNode needs as the current event. If no start tag comes first, it throws,
            // and the catch below turns that into null.
            parser.nextTag();
            return readNode(parser).getChilds();
        } catch (XmlPullParserException | IOException e) {
            // A stream that fails to parse gives null, not a partial list. Callers must therefore
            // tell null (unreadable) from an empty list (a root with no children).
            return null;
        } finally {
            try {
                // The stream is closed here on every path, success or failure, so the caller must
                // not read from it afterwards.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called with the parser on a START_TAG. It copies that tag's attributes, then reads
     * events up to the matching END_TAG, recursing on each nested START_TAG. Each recursive call
     * consumes everything up to its own END_TAG, so the first END_TAG this loop sees closes this
     * node. Example: <a x="1"><b/>hi</a> gives node a with attribute x=1 and one child b; the text
     * hi is dropped.
     */
    private ItemNode readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        ItemNode node = new ItemNode(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++)
            node.addAttr(new ItemNodeAtribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG)
                node.addChild(readNode(parser));
        }
        return node;
    }

    /**
     * Writes the nodes under one root element, with rootAttrs (may be null), into the app's
     * private file fileName, replacing it.
     */
    public void writeXML(Context context, String fileName, ArrayList<ItemNodeAtribute> rootAttrs, ArrayList<ItemNode> nodes) {
        // readXml returns only the root's children, so the root name and any rootAttrs written
        // here are not given back when the file is read again.
        ItemNode root = new ItemNode("zones");
        if (rootAttrs != null) root.attrs.addAll(rootAttrs);
        root.childs.addAll(nodes);
        // MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes the
        // stream even if serialization throws. An IOException is printed and swallowed, so
        // writeXML returns normally either way.
        try (OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "UTF-8");
            // The true argument marks the document as standalone in the XML declaration.
            serializer.startDocument("UTF-8", true);
            writeNode(serializer, root);
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes depth-first. Attributes go right after startTag and before any child, because
     * XmlSerializer only accepts attributes before a tag's content.
     */
    private void writeNode(XmlSerializer serializer, ItemNode node) throws IOException {
        serializer.startTag(null, node.getName());
        for (ItemNodeAtribute atribute : node.getAttrs())
            serializer.attribute(null, atribute.getName(), atribute.getValue());
        for (ItemNode child : node.getChilds())
            writeNode(serializer, child);
        serializer.endTag(null, node.getName());
    }

    /**
     * A mutable element. getAttrs and getChilds hand out the live lists, so changes made through
     * them change the node itself.
     */
    public static class ItemNode {
        private final String name;
        private final ArrayList<ItemNodeAtribute> attrs = new ArrayList<>();
        private final ArrayList<ItemNode> childs = new ArrayList<>();

        public ItemNode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ArrayList<ItemNodeAtribute> getAttrs() {
            return attrs;
        }

        public ArrayList<ItemNode> getChilds() {
            return childs;
        }

        public void addAttr(ItemNodeAtribute atribute) {
            attrs.add(atribute);
        }

        public void addChild(ItemNode child) {
            childs.add(child);
        }
    }

    /**
     * An immutable name and value pair for one attribute; the value stays a string.
     */
    public static class ItemNodeAtribute {
        private final String name;
        private final String value;

        public ItemNodeAtribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
