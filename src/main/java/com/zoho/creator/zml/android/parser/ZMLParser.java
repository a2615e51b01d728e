/*
 * Turns ZML text into a tree of page model objects and, separately, fills text elements from an
 * external-data document. getZMLPage parses the string with the JDK DOM parser, checks the root,
 * reads the page attributes and hands the root to addChildren. addChildren calls getPanelElement
 * for each child node, and getPanelElement builds one model per tag, recursing through addChildren
 * for panels, so the nesting depth follows the XML. setCommon gives every built element, the page
 * included, its id, title and external flag. Malformed XML, an unknown tag, a bad colour or a
 * non-numeric number stops the whole parse with a ZMLException.
 */
package com.zoho.creator.zml.android.parser;

import android.graphics.Color;

import com.zoho.creator.zml.android.model.PageAction;
import com.zoho.creator.zml.android.model.PageButton;
import com.zoho.creator.zml.android.model.PageElement;
import com.zoho.creator.zml.android.model.PageEmbed;
import com.zoho.creator.zml.android.model.PageImage;
import com.zoho.creator.zml.android.model.PagePanel;
import com.zoho.creator.zml.android.model.PageSnippet;
import com.zoho.creator.zml.android.model.PageText;
import com.zoho.creator.zml.android.model.RelatedElement;
import com.zoho.creator.zml.android.model.Title;
import com.zoho.creator.zml.android.model.ZMLPage;
import com.zoho.creator.zml.android.util.ZMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads ZML: a {@code <page>} (attributes bgcolor, card) of elements {@code <text>},
 * {@code <image src gallery>}, {@code <button label action ...>} with {@code <param name value>}
 * children, {@code <embed type link owner app query height environment record>},
 * {@code <snippet>} (HTML) and {@code <panel>}. Every element may have id, title and external
 * ("true": its value comes from the page's external data, {@code <data><element id>value</element></data>}).
 */
public final class ZMLParser {

    private ZMLParser() {
    }

    public static ZMLPage getZMLPage(String zmlString) throws ZMLException {
        // parse wraps any parser failure, so an empty or malformed string reaches the caller as a
        // ZMLException before any model is built.
        Element root = parse(zmlString);
        // The comparison is exact and case-sensitive, so a root such as <Page> is refused.
        if (!"page".equals(root.getTagName())) {
            throw new ZMLException("The root element is <" + root.getTagName() + ">, not <page>");
        }
        ZMLPage page = new ZMLPage();
        setCommon(page, root);
        String bgColor = root.getAttribute("bgcolor");
        // DOM returns an empty string for a missing attribute, so a page without bgcolor keeps its
        // colour unset instead of failing.
        if (!bgColor.isEmpty()) {
            try {
                // Color.parseColor takes #RRGGBB, #AARRGGBB or a colour name such as red; anything
                // else throws IllegalArgumentException, which is reported as a ZMLException.
                page.setBgColor(Color.parseColor(bgColor));
            } catch (IllegalArgumentException e) {
                throw new ZMLException("Unknown colour " + bgColor);
            }
        }
        // Only the exact value true turns cards on; True, 1 or a missing attribute give false.
        page.setCardView("true".equals(root.getAttribute("card")));
        addChildren(page, root);
        return page;
    }

    /** The element of a node, or null for a node that is no element of ZML (text, comments). */
    public static PageElement getPanelElement(PageElement parent, Node node) throws ZMLException {
        // Whitespace between tags, comments and CDATA are not element nodes, so they are skipped
        // instead of raising the unknown-element error.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        Element element = (Element) node;
        PageElement result;
        switch (element.getTagName()) {
            case "text":
                // Trimming drops the XML indentation around the text; getTextContent also joins
                // the text of any nested tags.
                result = new PageText(element.getTextContent().trim());
                break;
            case "image":
                result = new PageImage(element.getAttribute("src"), "true".equals(element.getAttribute("gallery")));
                break;
            case "button":
                result = new PageButton(element.getAttribute("label"), getAction(element));
                break;
            case "embed":
                PageEmbed embed = new PageEmbed(element.getAttribute("owner"), element.getAttribute("app"),
                        element.getAttribute("link"), element.getAttribute("type"), element.getAttribute("query"),
                        element.getAttribute("record"));
                String height = element.getAttribute("height");
                if (!height.isEmpty()) {
                    embed.setHeightType("custom");
                    // toInt trims first, so height=" 300 " gives 300 and marks the embed custom,
                    // while height="auto" throws. Without the attribute, the height type stays as
                    // the constructor set it.
                    embed.setCustomHeight(toInt(height, "height"));
                }
                embed.setEnvironment(element.getAttribute("environment"));
                result = embed;
                break;
            case "snippet":
                result = new PageSnippet(element.getTextContent());
                break;
            case "panel":
                PagePanel panel = new PagePanel();
                // Nested panels are built depth-first, before this panel receives its own id and
                // title.
                addChildren(panel, element);
                result = panel;
                break;
            default:
                throw new ZMLException("Unknown element <" + element.getTagName() + ">");
        }
        // This runs after the switch so that every kind, panels included, gets its id, title and
        // external flag the same way.
        setCommon(result, element);
        return result;
    }

    /**
     * Sets the values of external-data elements from the data XML; an element that the data does
     * not name keeps its value. Nothing happens without data.
     */
    public static void parseAndSetExternalData(List<PageElement> elements, String externalXml) {
        // Null, empty or blank data leaves every element unchanged.
        if (externalXml == null || externalXml.trim().isEmpty()) {
            return;
        }
        Element root;
        try {
            root = parse(externalXml);
        } catch (ZMLException e) {
            // Unreadable data is dropped silently, unlike page XML, so a bad data document never
            // fails the page.
            return;
        }
        // This searches all descendants in document order. For example, <data><element
        // id="t1">Hi</element></data> sets the text of a PageText with id t1 to Hi.
        NodeList values = root.getElementsByTagName("element");
        for (int i = 0; i < values.getLength(); i++) {
            Element value = (Element) values.item(i);
            // Only the list given is scanned, so elements inside panels match only if the caller
            // includes them. A later value with the same id overwrites an earlier one, and
            // elements that are not PageText are left alone.
            for (PageElement element : elements) {
                if (element.getElementId().equals(value.getAttribute("id")) && element instanceof PageText) {
                    ((PageText) element).setText(value.getTextContent().trim());
                }
            }
        }
    }

    private static PageAction getAction(Element button) throws ZMLException {
        String type = button.getAttribute("action");
        // A missing action attribute defaults to type 200; any other value must be an integer.
        PageAction action = new PageAction(type.isEmpty() ? 200 : toInt(type, "action"), button.getAttribute("id"));
        // Params are found at any depth under the button, in document order, and put is called for
        // each in turn.
        NodeList params = button.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            action.getParamsMap().put(param.getAttribute("name"), param.getAttribute("value"));
        }
        action.setExecuteAfterConfirmation("true".equals(button.getAttribute("confirm")));
        action.setConfirmationMessage(button.getAttribute("confirmmessage"));
        action.setConfirmButtonText(button.getAttribute("confirmbutton"));
        action.setCancelButtonText(button.getAttribute("cancelbutton"));
        // Each comma-separated id is trimmed: refresh="a, b,,c" gives a, b and c. A missing
        // attribute splits into one empty string, which is skipped.
        for (String id : button.getAttribute("refresh").split(",")) {
            if (!id.trim().isEmpty()) {
                action.getRelatedElements().add(new RelatedElement(id.trim()));
            }
        }
        return action;
    }

    private static void addChildren(PagePanel panel, Element element) throws ZMLException {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // A <param> directly under a page or panel is skipped instead of reaching
            // getPanelElement's unknown-element error.
            if (child.getNodeType() == Node.ELEMENT_NODE && "param".equals(((Element) child).getTagName())) {
                continue;
            }
            PageElement childElement = getPanelElement(panel, child);
            if (childElement != null) {
                panel.getElements().add(childElement);
            }
        }
    }

    private static void setCommon(PageElement pageElement, Element element) {
        // The id is always set, as an empty string when the attribute is absent.
        pageElement.setElementId(element.getAttribute("id"));
        // A Title is created only for a non-empty title.
        if (!element.getAttribute("title").isEmpty()) {
            pageElement.setTitle(new Title(element.getAttribute("title")));
        }
        pageElement.setExternalData("true".equals(element.getAttribute("external")));
    }

    private static int toInt(String value, String name) throws ZMLException {
        try {
            // Surrounding spaces are allowed. A value outside the int range, such as 3000000000,
            // also throws NumberFormatException and is reported as not a number.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ZMLException("The " + name + " \"" + value + "\" is not a number");
        }
    }

    private static Element parse(String xml) throws ZMLException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new ZMLException("Not ZML: " + e.getMessage());
        }
    }
}
