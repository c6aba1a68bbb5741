/*
 * Parses one category's XML answer with the platform DOM parser and collects only the root's
 * direct child elements. Each category element becomes a CategoryEntity, and each product element
 * a ProductEntity holding the integers of its sequence descendants. parser must be called before
 * the getters, which return the same live lists, and it closes the stream it was given. All
 * entities from one call share a single Date taken after parsing.
 */
package com.drasalix.romanblack.ShopingCartPlugin.utils.xml;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.ProductEntity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads one category's answer: its child categories and its products, each with its sequence
 * values, stamped with the time of parsing.
 */
public class XmlParserBuildIn {

    private InputStream stream;
    private List<CategoryEntity> categoryList = new ArrayList<CategoryEntity>();
    private List<ProductEntity> productList = new ArrayList<ProductEntity>();

    public XmlParserBuildIn(InputStream stream) {
        this.stream = stream;
    }

    public void parser() {
        Element root;
        // try-with-resources closes the stream whether parsing succeeds or fails; any parse or I/O
        // error, including a null stream from a failed download, becomes a RuntimeException.
        try (InputStream in = stream) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Date now = new Date();
        // Only direct children are visited, so a product nested inside a child category is not
        // collected; text and comment nodes are skipped, as are elements with other tag names.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if (element.getTagName().equals("category")) {
                CategoryEntity category = new CategoryEntity();
                // parentId is left at 0, since the root's own id is never read; a missing or
                // non-numeric id makes parseInt throw NumberFormatException, which is not caught
                // here.
                category.id = Integer.parseInt(element.getAttribute("id"));
                category.categoryTimeShtamp = now;
                categoryList.add(category);
            } else if (element.getTagName().equals("product")) {
                ProductEntity product = new ProductEntity();
                product.id = Integer.parseInt(element.getAttribute("id"));
                // getElementsByTagName searches all descendants, so deeper sequence elements count
                // too; trim allows whitespace around the number, and a product without sequence
                // elements gets an empty list.
                NodeList sequences = element.getElementsByTagName("sequence");
                for (int i = 0; i < sequences.getLength(); i++) {
                    product.sequence.add(Integer.parseInt(sequences.item(i).getTextContent().trim()));
                }
                product.productTimeShtamp = now;
                productList.add(product);
            }
        }
    }

    public List<CategoryEntity> getCategoryList() {
        return categoryList;
    }

    public List<ProductEntity> getProductList() {
        return productList;
    }
}
