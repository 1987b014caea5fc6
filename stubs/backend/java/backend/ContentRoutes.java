/*
 * Content routes of the stand-in backend: categories, showcases, my city, archives, items,
 * comments, link tokens and clicks, teaser file paths.
 */
package backend;

import com.valbeno.common.enums.Feeling;
import com.valbeno.common.network.request.CommentDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.common.network.response.CommentModel;
import com.valbeno.common.network.response.MyLocationModel;
import com.valbeno.common.network.response.ProfileModel;
import com.valbeno.common.network.response.VitrinItemModel;
import com.valbeno.common.network.response.VitrinModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

final class ContentRoutes {

    /** Where a token without any link of its own leads. */
    private static final String HOME_LINK = "http://www.platform.example/";

    static void register(Backend b) {
        Content c = b.store.content;

        b.route("POST", "category/v2/search", req -> {
            SearchDTO search = req.body(SearchDTO.class);
            List<CategoryModel> found = new ArrayList<>();
            List<Content.Category> all = new ArrayList<>(c.categories.values());
            all.sort((x, y) -> Integer.compare(x.priority, y.priority));
            for (Content.Category category : all) {
                CategoryModel model = c.categoryModel(category, true);
                if (Content.matches(model, search == null ? null : search.getFilters())) {
                    found.add(model);
                }
            }
            return Backend.page(found, search, 10);
        });

        Backend.Handler vitrin = req -> {
            String parentId = req.path("parentId");
            if (parentId == null || parentId.isEmpty() || parentId.equals("0")) {
                return Backend.json(mainShowcase(c, req.query("os")));
            }
            Content.Category category = c.categories.get(parentId);
            if (category == null) {
                return Backend.fail(404, "NOT_FOUND", "no category " + parentId);
            }
            return Backend.json(categoryShowcase(c, category, req.query("os")));
        };
        b.route("GET", "vitrine/v2/get-vitrin/{parentId}", vitrin);
        b.route("GET", "vitrine/v2/get-vitrin", vitrin);

        b.route("GET", "city/v2/my-city", req -> {
            Content.City city = cityOf(c, req);
            if (city == null) {
                return Backend.fail(400, "NOT_FOUND_CITY", "lat and lng are needed");
            }
            return Backend.ok(Backend.model(MyLocationModel.class,
                    "city", c.cityModel(city.id),
                    "province", c.provinceModel(city.province)));
        });

        b.route("GET", "vitrine/v2/get-province-vitrin", req -> placeShowcase(c, req, false));
        b.route("GET", "vitrine/v2/get-city-vitrin", req -> placeShowcase(c, req, true));

        b.route("POST", "item/v2/get-archives", req -> {
            SearchDTO search = req.body(SearchDTO.class);
            List<com.valbeno.common.network.response.ItemModel> found = new ArrayList<>();
            for (Content.Item item : c.items.values()) {
                if (archiveMatches(c, item, search)) {
                    found.add(c.itemModel(item));
                }
            }
            return Backend.page(found, search, 24);
        });

        b.route("GET", "item/v2/getItem/{code}", req -> {
            Content.Item item = c.item(req.path("code"));
            if (item == null) {
                return Backend.fail(404, "ITEM_EXPIRED", "no item " + req.path("code"));
            }
            return Backend.ok(c.itemModel(item));
        });

        b.route("POST", "comment/save", req -> {
            Account account = req.requireAccount();
            CommentDTO dto = req.body(CommentDTO.class);
            if (dto == null || dto.getComment() == null || dto.getComment().trim().length() <= 2) {
                return Backend.fail(400, "INVALID_COMMENT", "a comment needs more than 2 characters");
            }
            Content.Item item = c.item(dto.getItem());
            if (item == null) {
                return Backend.fail(404, "NOT_FOUND", "no item " + dto.getItem());
            }
            Content.Comment comment = new Content.Comment();
            comment.id = c.newId();
            comment.item = item.id;
            comment.account = account.id;
            comment.comment = dto.getComment().trim();
            comment.feeling = dto.getFeeling() == null ? Feeling.UNKNOWN : dto.getFeeling();
            comment.createdOn = System.currentTimeMillis();
            c.comments.add(comment);
            System.out.println("backend: comment " + comment.id + " by " + account.phone + " on item " + item.id
                    + " (" + comment.feeling + "): " + comment.comment);
            return Backend.ok(commentModel(b, comment));
        });

        b.route("POST", "comment/search", req -> {
            SearchDTO search = req.body(SearchDTO.class);
            List<Content.Comment> matched = new ArrayList<>();
            for (Content.Comment comment : c.comments) {
                if (Content.matches(comment, search == null ? null : search.getFilters())) {
                    matched.add(comment);
                }
            }
            matched.sort((x, y) -> Long.compare(y.createdOn, x.createdOn));
            List<CommentModel> models = new ArrayList<>();
            for (Content.Comment comment : matched) {
                models.add(commentModel(b, comment));
            }
            return Backend.page(models, search, 10);
        });

        b.route("GET", "url/get-token", req -> {
            String url = blankToNull(req.query("url"));
            String itemId = blankToNull(req.query("item"));
            String goodsId = blankToNull(req.query("goods"));
            Content.LinkToken token = new Content.LinkToken();
            Content.Item item = c.item(itemId);
            Content.Banner banner = itemId == null ? null : c.banners.get(itemId);
            Content.Slide slide = c.slide(itemId);
            Content.Good good = goodsId == null ? null : c.goods.get(goodsId);
            if (itemId != null && item == null && banner == null && slide == null) {
                return Backend.fail(404, "NOT_FOUND", "no item, banner or slide " + itemId);
            }
            if (goodsId != null && good == null) {
                return Backend.fail(404, "NOT_FOUND", "no goods " + goodsId);
            }
            if (url != null) {
                token.link = url;
            } else if (good != null) {
                token.link = good.contentUrl;
            } else if (item != null && item.contentURL != null) {
                token.link = item.contentURL;
            } else if (banner != null && banner.link != null && banner.link.startsWith("http")) {
                token.link = banner.link;
            } else {
                token.link = HOME_LINK;
            }
            token.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            token.item = item == null ? null : item.id;
            token.banner = banner != null ? banner.id : slide == null ? null : slide.id;
            token.goods = good == null ? null : good.id;
            Account account = req.account();
            token.account = account == null ? null : account.id;
            c.tokens.put(token.token, token);
            System.out.println("backend: token " + token.token + " -> " + token.link);
            return Backend.ok(token.token);
        });

        b.route("GET", "url/clix/{token}", req -> {
            Content.LinkToken token = c.tokens.get(req.path("token"));
            if (token == null) {
                return new MockResponse().setResponseCode(404).setBody("unknown link");
            }
            if (token.goods != null) {
                Content.Good good = c.goods.get(token.goods);
                if (good.sold >= good.total) {
                    return new MockResponse().setResponseCode(410).setBody("sold out");
                }
                good.sold++;
                System.out.println("backend: goods " + good.id + " bought, " + good.sold + " of " + good.total + " sold");
            }
            token.clicks++;
            for (String id : new String[]{token.item, token.banner, token.goods}) {
                if (id != null) {
                    Integer n = c.clicks.get(id);
                    c.clicks.put(id, n == null ? 1 : n + 1);
                }
            }
            System.out.println("backend: click " + token.token + " -> " + token.link);
            return new MockResponse().setResponseCode(302).setHeader("Location", token.link);
        });

        b.route("GET", "static/get-file-path/{id}", req -> {
            Store.StoredFile file = b.store.files.get(req.path("id"));
            if (file == null) {
                return Backend.fail(404, "NOT_FOUND", "no file " + req.path("id"));
            }
            // The address the client used (its Host header), so the player can reach the file.
            String host = req.header("Host");
            if (host == null) {
                HttpUrl url = req.raw().getRequestUrl();
                host = url.host() + ":" + url.port();
            }
            return Backend.ok("http://" + host + "/user-service/static/public/" + file.name);
        });
    }

    /** The main showcase rows of content.json's showcase list. */
    private static VitrinModel mainShowcase(Content c, String os) {
        List<VitrinItemModel> rows = new ArrayList<>();
        for (Map<String, String> row : c.showcase) {
            if (row.get("banner") != null && c.banners.get(row.get("banner")) != null) {
                rows.add(new VitrinItemModel().setBanner(c.bannerModel(c.banners.get(row.get("banner")))));
            } else if (row.get("slider") != null && c.sliders.get(row.get("slider")) != null) {
                rows.add(new VitrinItemModel().setSlider(c.sliderModel(c.sliders.get(row.get("slider")))));
            } else if (row.get("tag") != null && c.tags.get(row.get("tag")) != null) {
                Content.Tag tag = c.tags.get(row.get("tag"));
                List<Content.Item> items = new ArrayList<>();
                for (String id : tag.items) {
                    Content.Item item = c.item(id);
                    if (item != null && shown(item, os)) {
                        items.add(item);
                    }
                }
                rows.add(new VitrinItemModel().setTag(c.tagModel(tag.id, tag.name, items)));
            } else if (row.get("categories") != null) {
                List<CategoryModel> roots = new ArrayList<>();
                for (Content.Category root : c.childrenOf(null)) {
                    roots.add(c.categoryModel(root, true));
                }
                rows.add(new VitrinItemModel().setCategory(roots));
            }
        }
        return new VitrinModel().setVitrine(rows);
    }

    /**
     * A root category's showcase: its banners and sliders, a row of its sub-categories and a tag
     * row of its items. A sub-category's showcase is the plain list of its items.
     */
    private static VitrinModel categoryShowcase(Content c, Content.Category category, String os) {
        List<Content.Item> items = new ArrayList<>();
        for (Content.Item item : c.items.values()) {
            if (item.categories != null && item.categories.contains(category.id) && shown(item, os)) {
                items.add(item);
            }
        }
        List<Content.Category> children = c.childrenOf(category.id);
        if (children.isEmpty()) {
            return new VitrinModel().setItems(c.itemModels(items));
        }
        List<VitrinItemModel> rows = new ArrayList<>();
        for (Content.Banner banner : c.banners.values()) {
            if (category.id.equals(banner.category)) {
                rows.add(new VitrinItemModel().setBanner(c.bannerModel(banner)));
            }
        }
        for (Content.Slider slider : c.sliders.values()) {
            if (category.id.equals(slider.category)) {
                rows.add(new VitrinItemModel().setSlider(c.sliderModel(slider)));
            }
        }
        List<CategoryModel> subs = new ArrayList<>();
        for (Content.Category sub : children) {
            subs.add(c.categoryModel(sub, false));
        }
        rows.add(new VitrinItemModel().setCategory(subs));
        if (!items.isEmpty()) {
            rows.add(new VitrinItemModel().setTag(c.tagModel("cat-" + category.id, category.name, items)));
        }
        return new VitrinModel().setVitrine(rows);
    }

    /**
     * The items offered in the seed city nearest to the lat and lng queries (cityOnly) or in any
     * city of its province, as far as they are shown to the os.
     */
    private static MockResponse placeShowcase(Content c, Req req, boolean cityOnly) {
        Content.City city = cityOf(c, req);
        if (city == null) {
            return Backend.fail(400, cityOnly ? "NOT_FOUND_CITY" : "NOT_FOUND_PROVINCE", "lat and lng are needed");
        }
        List<Content.Item> found = new ArrayList<>();
        for (Content.Item item : c.items.values()) {
            for (String id : c.citiesOf(item)) {
                Content.City itemCity = c.cities.get(id);
                boolean here = cityOnly ? id.equals(city.id) : itemCity != null && city.province.equals(itemCity.province);
                if (here && shown(item, req.query("os"))) {
                    found.add(item);
                    break;
                }
            }
        }
        return Backend.json(new VitrinModel().setItems(c.itemModels(found)));
    }

    /** App items are Android packages, shown only to an Android client (os ANDROID or none). */
    private static boolean shown(Content.Item item, String os) {
        return item.baseType != com.valbeno.common.enums.DocumentType.APP
                || os == null || os.isEmpty() || os.equalsIgnoreCase("ANDROID");
    }

    /** The seed city nearest to the lat and lng queries, or null without them. */
    private static Content.City cityOf(Content c, Req req) {
        try {
            return c.nearestCity(Double.parseDouble(req.query("lat")), Double.parseDouble(req.query("lng")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The archive filters over the item as the app sees it; a province filter ("itemProvinces.id"
     * or "province.id") matches the items of that province's cities.
     */
    private static boolean archiveMatches(Content c, Content.Item item, SearchDTO search) {
        if (search == null || search.getFilters() == null) {
            return true;
        }
        List<com.valbeno.common.network.request.FilterDTO> rest = new ArrayList<>();
        for (com.valbeno.common.network.request.FilterDTO filter : search.getFilters()) {
            if (filter != null && ("itemProvinces.id".equals(filter.getField()) || "province.id".equals(filter.getField()))) {
                boolean inProvince = false;
                for (String id : c.citiesOf(item)) {
                    Content.City city = c.cities.get(id);
                    if (city != null && city.province.equals(filter.getValue())) {
                        inProvince = true;
                    }
                }
                if (!inProvince) {
                    return false;
                }
            } else {
                rest.add(filter);
            }
        }
        return Content.matches(c.itemModel(item), rest);
    }

    private static CommentModel commentModel(Backend b, Content.Comment comment) {
        Account account = b.store.accountById(comment.account);
        return Backend.model(CommentModel.class,
                "id", comment.id,
                "comment", comment.comment,
                "customer", Backend.model(ProfileModel.class,
                        "firstName", account == null ? null : account.firstName,
                        "lastName", account == null ? null : account.lastName),
                "createdOn", comment.createdOn);
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
