/*
 * Checks the connector's download-and-cache behaviour against an in-process HTTP server that
 * serves XML from the answers map and counts requests per id in requests. Each test gets a fresh
 * server on a free port and a connector pointed at /category/ on it, with category 1 preloaded.
 * Some tests seed SqlAdapter directly with two-hour-old rows, then compare entry lists and request
 * counts. Taken together, the expected results fix the contract: subcategories before products,
 * products in sequence order, fresh data served without a request, stale or empty data fetched
 * again, and failures thrown while old rows stay.
 */
package com.drasalix.romanblack.ShopingCartPlugin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drasalix.romanblack.ShopingCartPlugin.data.Statics;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.BuildInData;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.CategoryProductEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.ProductEntity;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.db.RelationEntity;
import com.drasalix.romanblack.ShopingCartPlugin.database.SqlAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectorMagentoTest {

    /**
     * Products 100 and 101 carry sequence 2 and 1, which is why TREE_1 lists 101 before 100, after
     * both subcategories.
     */
    private static final String CATEGORY_1 = "<category id=\"1\">"
            + "<category id=\"10\"/><category id=\"11\"/>"
            + "<product id=\"100\"><sequence>2</sequence></product>"
            + "<product id=\"101\"><sequence>1</sequence></product>"
            + "</category>";
    private static final List<String> TREE_1 =
            Arrays.asList("category 10", "category 11", "product 101", "product 100");

    private HttpServer server;
    /**
     * Keyed by the path segment after /category/; an id with no entry gets a 404 with no body.
     */
    private final Map<String, String> answers = new HashMap<String, String>();
    /**
     * Counts hits per id, so a cache hit shows as an unchanged count.
     */
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private ConnectorMagento connector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Assumes every path starts with /category/; for /category/1 the id is "1".
            String id = exchange.getRequestURI().getPath().substring("/category/".length());
            requests.merge(id, 1, Integer::sum);
            String answer = answers.get(id);
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, used for the 404; a 200 sends
            // the exact byte count.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        answers.put("1", CATEGORY_1);
        Statics.appId = "test";
        Statics.widgetOrder = 1;
        BuildInData settings = new BuildInData();
        // Ends in /category/ so that a URL with an id appended has the shape the handler parses.
        settings.magentoUrl = "http://localhost:" + server.getAddress().getPort() + "/category/";
        connector = new ConnectorMagento(settings, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port; each test builds a new server in setUp.
        server.stop(0);
    }

    /**
     * Renders entries as "category N" or "product N", the same text CatalogExample prints, so
     * trees compare as string lists.
     */
    private static List<String> entries(List<CategoryProductEntity> tree) {
        List<String> entries = new ArrayList<String>();
        for (CategoryProductEntity entry : tree) {
            entries.add(entry.category != null ? "category " + entry.category.id : "product " + entry.product.id);
        }
        return entries;
    }

    @Test
    public void downloadsACategoryOnceAndServesItFromTheCacheWithinTheHour() {
        assertEquals(TREE_1, entries(connector.getCategoryTree(1)));
        assertEquals(TREE_1, entries(connector.getCategoryTree(1)));
        // Two identical results with a single request show the second call was answered without
        // the server.
        assertEquals(Integer.valueOf(1), requests.get("1"));
    }

    @Test
    public void downloadsAgainWhenTheCacheIsStaleOrEmpty() {
        // Two hours back falls outside the hour named by the first test, so these rows count as
        // stale.
        Date twoHoursAgo = new Date(System.currentTimeMillis() - 2 * 3600000L);
        CategoryEntity staleCategory = new CategoryEntity();
        staleCategory.id = 12;
        staleCategory.parentId = 1;
        staleCategory.categoryTimeShtamp = twoHoursAgo;
        ProductEntity staleProduct = new ProductEntity();
        staleProduct.id = 200;
        staleProduct.productTimeShtamp = twoHoursAgo;
        RelationEntity relation = new RelationEntity();
        // Ties stale product 200 to category 2, whose download later must replace it with product
        // 201.
        relation.categoryId = 2;
        relation.categoryOrder = 1;
        relation.productId = 200;
        SqlAdapter.insertCategoryRows(Collections.singletonList(staleCategory));
        SqlAdapter.insertProductRows(Collections.singletonList(staleProduct));
        SqlAdapter.insertRelationsRows(Collections.singletonList(relation));

        // Stale subcategories are replaced by the downloaded ones.
        assertEquals(TREE_1, entries(connector.getCategoryTree(1)));
        // Exactly one request: the stale row caused a download rather than a cache hit.
        assertEquals(Integer.valueOf(1), requests.get("1"));

        // Stale products of a category without subcategories are replaced; fresh ones are then cached.
        answers.put("2", "<category id=\"2\"><product id=\"201\"><sequence>1</sequence></product></category>");
        assertEquals(Arrays.asList("product 201"), entries(connector.getCategoryTree(2)));
        assertEquals(Arrays.asList("product 201"), entries(connector.getCategoryTree(2)));
        // The unchanged count shows that product 201 was cached as fresh by the first call.
        assertEquals(Integer.valueOf(1), requests.get("2"));

        // A child category's own content is not read.
        answers.put("5", "<category id=\"5\"><category id=\"50\"><product id=\"500\"><sequence>1</sequence>"
                + "</product></category></category>");
        // Product 500 sits inside category 50, so it is absent from category 5's tree.
        assertEquals(Arrays.asList("category 50"), entries(connector.getCategoryTree(5)));

        // Nothing cached and an empty answer: asked again on every call.
        answers.put("3", "<category id=\"3\"/>");
        assertTrue(connector.getCategoryTree(3).isEmpty());
        assertTrue(connector.getCategoryTree(3).isEmpty());
        assertEquals(Integer.valueOf(2), requests.get("3"));
    }

    @Test
    public void aFailedDownloadThrowsAndKeepsTheOldRows() {
        CategoryEntity staleCategory = new CategoryEntity();
        staleCategory.id = 12;
        staleCategory.parentId = 4;
        staleCategory.categoryTimeShtamp = new Date(System.currentTimeMillis() - 2 * 3600000L);
        SqlAdapter.insertCategoryRows(Collections.singletonList(staleCategory));

        // The first failure is a 404 from the running server, counted as one request; after stop,
        // the second comes from a refused connection.
        assertDownloadFails(4);
        assertEquals(Integer.valueOf(1), requests.get("4"));
        server.stop(0);
        assertDownloadFails(4);
        // The two-hour-old row under parent 4 survives both failed downloads.
        assertEquals(12, SqlAdapter.selectCategoryWithParendId(4).get(0).id);
    }

    /**
     * fail throws AssertionError, which is not a RuntimeException, so the catch below cannot
     * swallow it; any other message fails the assertion.
     */
    private void assertDownloadFails(int categoryId) {
        try {
            connector.getCategoryTree(categoryId);
            fail("expected a RuntimeException");
        } catch (RuntimeException e) {
            assertEquals("Download data exception", e.getMessage());
        }
    }
}
