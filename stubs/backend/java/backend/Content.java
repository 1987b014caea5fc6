/*
 * Content state of the stand-in backend, held by its store: seed geography with coordinates,
 * categories, content owners, items, goods, banners, sliders, tags and the showcase layout from
 * content.json, plus what the calls change (comments, ad credits, link tokens, goods sales and
 * alerts, chat messages).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valbeno.common.enums.ChatMsgBodyType;
import com.valbeno.common.enums.ChatMsgStatus;
import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.Feeling;
import com.valbeno.common.enums.GoodType;
import com.valbeno.common.enums.ItemShowType;
import com.valbeno.common.enums.ItemStatus;
import com.valbeno.common.enums.MarketingType;
import com.valbeno.common.enums.OperatorType;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.response.BannerModel;
import com.valbeno.common.network.response.CategoryModel;
import com.valbeno.common.network.response.CityModel;
import com.valbeno.common.network.response.ContentOwnerModel;
import com.valbeno.common.network.response.GoodModel;
import com.valbeno.common.network.response.ItemModel;
import com.valbeno.common.network.response.ProvinceModel;
import com.valbeno.common.network.response.SliderItemModel;
import com.valbeno.common.network.response.SliderModel;
import com.valbeno.common.network.response.TagModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Content {

    public static class Province {
        public String id;
        public String name;
    }

    public static class City {
        public String id;
        public String name;
        public String province;
        public double lat;
        public double lng;
    }

    public static class Category {
        public String id;
        public String name;
        public String pictureId;
        public String parent;
        public int priority;
    }

    /** A content owner: the business behind items, with its place and phones. */
    public static class Owner {
        public String id;
        public String name;
        public String city;
        public String telephone;
        public String mobile;
        public String address;
        public Double lat;
        public Double lng;
    }

    public static class Good {
        public String id;
        public String code;
        public String subject;
        public String description;
        public GoodType goodType;
        public String goodIcon;
        public List<String> pictures;
        public String contentUrl;
        public int primaryPrice;
        public int resnoPrice;
        public int parentPrice;
        public int total;
        /** How many were bought so far; goods/stock reports it, a purchase link adds one. */
        public int sold;
    }

    public static class Item {
        public String id;
        public String code;
        public String subject;
        public String briefIntroduction;
        public String description;
        public DocumentType baseType;
        public MarketingType marketingType;
        public ItemShowType showType;
        public String owner;
        public List<String> categories;
        /** Cities the item is offered in; the owner's city when not given. */
        public List<String> cities;
        public String packageName;
        public String version;
        public String contentURL;
        public String itemIcon;
        public List<String> pictures;
        public String file;
        public long price;
        /** What one accepted view, click or install credits to the account. */
        public int userAmount;
        public int paymentPerInstall;
        public int percentPerTransaction;
        public String marketingDesc;
        public Map<String, Object> metadata;
        public List<String> goods;
    }

    public static class Banner {
        public String id;
        public String title;
        public String description;
        public String image;
        public String link;
        public DocumentType baseType;
        /** Root category whose showcase shows the banner; null for the main showcase. */
        public String category;
    }

    public static class Slide {
        public String id;
        public String image;
        public String description;
        public String link;
        public DocumentType baseType;
    }

    public static class Slider {
        public String id;
        public String title;
        public String category;
        public List<Slide> items;
    }

    public static class Tag {
        public String id;
        public String name;
        public List<String> items;
    }

    public static class Comment {
        public String id;
        public String item;
        public long account;
        public String comment;
        public Feeling feeling;
        public long createdOn;
    }

    /** One accepted ad report (view, click or install) of an account for an item. */
    public static class Credit {
        public long account;
        public String item;
        public MarketingType marketingType;
        public String device;
        public long amount;
        public long time;
    }

    /** A link handed out by url/get-token and followed by url/clix/<token>. */
    public static class LinkToken {
        public String token;
        public String link;
        public String item;
        public String banner;
        public String goods;
        public Long account;
        public int clicks;
    }

    public static class Alert {
        public long account;
        public String goods;
        public long time;
    }

    public static class ChatMsg {
        public String id;
        public String channel;
        public String sender;
        public String receiver;
        public String body;
        public ChatMsgBodyType bodyType;
        public ChatMsgStatus status;
        public String replyId;
        /** Seconds, as the app writes it. */
        public long createdOn;
    }

    /** The shape of content.json. */
    static class Seed {
        List<Province> provinces;
        List<City> cities;
        List<Category> categories;
        List<Owner> owners;
        List<Good> goods;
        List<Item> items;
        List<Banner> banners;
        List<Slider> sliders;
        List<Tag> tags;
        /** Main showcase rows: {"banner": id}, {"slider": id}, {"tag": id} or {"categories": "roots"}. */
        List<Map<String, String>> showcase;
        List<Comment> comments;
        List<ChatMsg> chat;
    }

    public final Map<String, Province> provinces = new LinkedHashMap<>();
    public final Map<String, City> cities = new LinkedHashMap<>();
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, Owner> owners = new LinkedHashMap<>();
    public final Map<String, Good> goods = new LinkedHashMap<>();
    public final Map<String, Item> items = new LinkedHashMap<>();
    public final Map<String, Banner> banners = new LinkedHashMap<>();
    public final Map<String, Slider> sliders = new LinkedHashMap<>();
    public final Map<String, Tag> tags = new LinkedHashMap<>();
    public final List<Map<String, String>> showcase = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Credit> credits = new ArrayList<>();
    public final Map<String, LinkToken> tokens = new HashMap<>();
    /** Clicks through url/clix by item, banner or goods id. */
    public final Map<String, Integer> clicks = new HashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    public final List<ChatMsg> chat = new ArrayList<>();
    long nextId;

    /** Drops all content state and reloads content.json. */
    void load(JsonObject json) {
        Seed seed = Backend.GSON.fromJson(json, Seed.class);
        provinces.clear();
        cities.clear();
        categories.clear();
        owners.clear();
        goods.clear();
        items.clear();
        banners.clear();
        sliders.clear();
        tags.clear();
        showcase.clear();
        comments.clear();
        credits.clear();
        tokens.clear();
        clicks.clear();
        alerts.clear();
        chat.clear();
        nextId = 5000;
        for (Province p : seed.provinces) provinces.put(p.id, p);
        for (City c : seed.cities) cities.put(c.id, c);
        for (Category c : seed.categories) categories.put(c.id, c);
        for (Owner o : seed.owners) owners.put(o.id, o);
        for (Good g : seed.goods) goods.put(g.id, g);
        for (Item i : seed.items) items.put(i.id, i);
        for (Banner b : seed.banners) banners.put(b.id, b);
        for (Slider s : seed.sliders) sliders.put(s.id, s);
        for (Tag t : seed.tags) tags.put(t.id, t);
        showcase.addAll(seed.showcase);
        if (seed.comments != null) {
            for (Comment c : seed.comments) {
                c.id = newId();
                comments.add(c);
            }
        }
        if (seed.chat != null) {
            for (ChatMsg m : seed.chat) {
                if (m.id == null) {
                    m.id = newId();
                }
                m.channel = channel(m.sender, m.receiver);
                chat.add(m);
            }
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /**
     * The accepted ad reports: those of the calls, then the accounts' own credits named
     * "<MarketingType> <item id>" (as accounts.json seeds them), which carry no device.
     */
    public List<Credit> reports(List<Account> accounts) {
        List<Credit> list = new ArrayList<>(credits);
        for (Account account : accounts) {
            if (account.credits == null) {
                continue;
            }
            for (Account.Credit seeded : account.credits) {
                String[] why = seeded.why == null ? new String[0] : seeded.why.split(" ");
                Item item = why.length == 2 ? items.get(why[1]) : null;
                if (item != null) {
                    Credit credit = new Credit();
                    credit.account = account.id;
                    credit.item = item.id;
                    credit.marketingType = item.marketingType;
                    credit.amount = seeded.amount;
                    credit.time = seeded.time;
                    list.add(credit);
                }
            }
        }
        return list;
    }

    /** The chat channel of two user ids as the app builds it: the greater id first. */
    static String channel(String a, String b) {
        return a.compareTo(b) > 0 ? a + b : b + a;
    }

    // ------------------------------------------------------------------------------------------
    // look-ups

    /** An item by its id or by its share code ("ITM-1003"). */
    public Item item(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        Item item = items.get(idOrCode);
        if (item != null) {
            return item;
        }
        for (Item i : items.values()) {
            if (i.code != null && i.code.equalsIgnoreCase(idOrCode)) {
                return i;
            }
        }
        return null;
    }

    /** A slide of any slider by its id. */
    public Slide slide(String id) {
        for (Slider slider : sliders.values()) {
            for (Slide slide : slider.items) {
                if (slide.id.equals(id)) {
                    return slide;
                }
            }
        }
        return null;
    }

    List<String> citiesOf(Item item) {
        if (item.cities != null) {
            return item.cities;
        }
        List<String> list = new ArrayList<>();
        Owner owner = owners.get(item.owner);
        if (owner != null && owner.city != null) {
            list.add(owner.city);
        }
        return list;
    }

    /** The seed city nearest to a point (great-circle distance). */
    public City nearestCity(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities.values()) {
            double d = distanceKm(lat, lng, c.lat, c.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------------------------------
    // the app's models

    public CityModel cityModel(String id) {
        City c = cities.get(id);
        if (c == null) {
            return null;
        }
        CityModel m = new CityModel();
        m.setId(c.id);
        m.setName(c.name);
        return m;
    }

    public ProvinceModel provinceModel(String id) {
        Province p = provinces.get(id);
        if (p == null) {
            return null;
        }
        ProvinceModel m = new ProvinceModel();
        m.setId(p.id);
        m.setName(p.name);
        return m;
    }

    /** A category; with children, its sub-categories (themselves without children) are listed. */
    public CategoryModel categoryModel(Category c, boolean withChildren) {
        CategoryModel m = new CategoryModel();
        m.setId(c.id);
        m.setName(c.name);
        m.setPictureId(c.pictureId);
        m.setParent(c.parent);
        m.setPriority(c.priority);
        m.setVisible(true);
        List<CategoryModel> children = new ArrayList<>();
        if (withChildren) {
            for (Category sub : childrenOf(c.id)) {
                children.add(categoryModel(sub, false));
            }
        }
        m.setChildren(children);
        return m;
    }

    public List<Category> childrenOf(String parentId) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (parentId == null ? c.parent == null : parentId.equals(c.parent)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Integer.compare(a.priority, b.priority));
        return list;
    }

    public GoodModel goodModel(Good g) {
        GoodModel m = new GoodModel();
        m.setId(g.id);
        m.setName(g.subject);
        m.setCode(g.code)
                .setSubject(g.subject)
                .setDescription(g.description)
                .setGoodType(g.goodType)
                .setGoodIcon(g.goodIcon)
                .setPictures(g.pictures == null ? new ArrayList<>() : new ArrayList<>(g.pictures))
                .setContentUrl(g.contentUrl)
                .setPrimaryPrice(g.primaryPrice)
                .setResnoPrice(g.resnoPrice)
                .setParentPrice(g.parentPrice)
                .setTotal(g.total)
                .setStock(g.total - g.sold);
        return m;
    }

    public ItemModel itemModel(Item i) {
        ItemModel m = new ItemModel();
        m.setId(i.id);
        m.setName(i.subject);
        Owner owner = owners.get(i.owner);
        Map<String, Object> metadata = new LinkedHashMap<>();
        if (owner != null) {
            if (owner.telephone != null) metadata.put("telephone", owner.telephone);
            if (owner.mobile != null) metadata.put("mobile", owner.mobile);
            if (owner.address != null) metadata.put("address", owner.address);
            ContentOwnerModel ownerModel = new ContentOwnerModel();
            ownerModel.setId(owner.id);
            ownerModel.setName(owner.name);
            m.setContentOwnerModel(ownerModel);
            m.setLat(owner.lat).setLng(owner.lng);
        }
        if (i.metadata != null) {
            metadata.putAll(i.metadata);
        }
        List<CategoryModel> categoryModels = new ArrayList<>();
        if (i.categories != null) {
            for (String id : i.categories) {
                Category c = categories.get(id);
                if (c != null) {
                    categoryModels.add(categoryModel(c, false));
                }
            }
        }
        List<CityModel> cityModels = new ArrayList<>();
        for (String id : citiesOf(i)) {
            CityModel c = cityModel(id);
            if (c != null) {
                cityModels.add(c);
            }
        }
        List<GoodModel> goodModels = new ArrayList<>();
        if (i.goods != null) {
            for (String id : i.goods) {
                Good g = goods.get(id);
                if (g != null) {
                    goodModels.add(goodModel(g));
                }
            }
        }
        m.setCode(i.code)
                .setSubject(i.subject)
                .setBriefIntroduction(i.briefIntroduction)
                .setDescription(i.description)
                .setCategories(categoryModels)
                .setContentURL(i.contentURL)
                .setPrice(i.price)
                .setPictures(i.pictures == null ? new ArrayList<>() : new ArrayList<>(i.pictures))
                .setFile(i.file)
                .setBaseType(i.baseType)
                .setPublished(true)
                .setStatus(ItemStatus.PUBLISHED_ACCEPT)
                .setMetadata(metadata)
                .setShowType(i.showType)
                .setVersion(i.version)
                .setMarketingType(i.marketingType)
                .setPaymentPerInstall(i.paymentPerInstall)
                .setPercentPerTransaction(i.percentPerTransaction)
                .setMarketingDesc(i.marketingDesc)
                .setItemIcon(i.itemIcon)
                .setUserAmount(i.userAmount)
                .setGoods(goodModels);
        m.setPackageName(i.packageName);
        m.setItemCities(cityModels);
        return m;
    }

    public List<ItemModel> itemModels(List<Item> list) {
        List<ItemModel> models = new ArrayList<>();
        for (Item i : list) {
            models.add(itemModel(i));
        }
        return models;
    }

    public BannerModel bannerModel(Banner b) {
        BannerModel m = new BannerModel();
        m.setId(b.id);
        m.setName(b.title);
        m.setTitle(b.title)
                .setDescription(b.description)
                .setImage(b.image)
                .setLink(b.link);
        if (b.category != null && categories.get(b.category) != null) {
            m.setCategory(categoryModel(categories.get(b.category), false));
        }
        m.setBaseType(b.baseType);
        return m;
    }

    public SliderModel sliderModel(Slider s) {
        SliderModel m = new SliderModel();
        m.setId(s.id);
        m.setName(s.title);
        List<SliderItemModel> slides = new ArrayList<>();
        for (Slide slide : s.items) {
            SliderItemModel item = new SliderItemModel();
            item.setId(slide.id);
            item.setImage(slide.image)
                    .setDescription(slide.description)
                    .setLink(slide.link);
            item.setBaseType(slide.baseType);
            slides.add(item);
        }
        m.setTitle(s.title).setSliderItems(slides);
        if (s.category != null && categories.get(s.category) != null) {
            m.setCategory(categoryModel(categories.get(s.category), false));
        }
        return m;
    }

    public TagModel tagModel(String id, String name, List<Item> list) {
        TagModel m = new TagModel();
        m.setId(id);
        m.setTitle(name).setItems(itemModels(list));
        return m;
    }

    // ------------------------------------------------------------------------------------------
    // search: the SearchDTO filters over a record's JSON

    /**
     * Whether the record, as JSON, passes every filter. A field is a dotted path ("categories.id")
     * that goes through lists; EQ holds when any value found equals the filter value, IS_NULL when
     * none is found.
     */
    static boolean matches(Object record, List<FilterDTO> filters) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        JsonElement tree = Backend.GSON.toJsonTree(record);
        for (FilterDTO filter : filters) {
            if (filter == null || filter.getField() == null) {
                continue;
            }
            List<JsonPrimitive> values = new ArrayList<>();
            collect(tree, filter.getField().split("\\."), 0, values);
            OperatorType op = filter.getOperator() == null ? OperatorType.EQ : filter.getOperator();
            if (op == OperatorType.IS_NULL) {
                if (!values.isEmpty()) {
                    return false;
                }
            } else {
                boolean found = false;
                for (JsonPrimitive v : values) {
                    if (v.getAsString().equals(filter.getValue())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void collect(JsonElement e, String[] path, int index, List<JsonPrimitive> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement each : (JsonArray) e) {
                collect(each, path, index, out);
            }
            return;
        }
        if (index == path.length) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsJsonPrimitive());
            }
            return;
        }
        if (e.isJsonObject()) {
            collect(e.getAsJsonObject().get(path[index]), path, index + 1, out);
        }
    }
}
