/*
 * Holds the full description of one item in a single mutable object: text and location, categories
 * and labels, related items, files with their types, pricing, marketing and installation counts,
 * app data, regions and the goods attached to the item. Nested lists reuse the other models, and
 * related holds further ItemModel objects, so one item can pull in a graph of others. Most setters
 * return this for chaining, but setPackageName, setResnoAmount, setItemProvinces and setItemCities
 * return void and end a chain.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.DocumentType;
import com.valbeno.common.enums.ItemShowType;
import com.valbeno.common.enums.ItemStatus;
import com.valbeno.common.enums.MarketingType;

import java.util.List;
import java.util.Map;

public class ItemModel extends BaseModel {
    private String code;
    private String subject;
    private String briefIntroduction;
    /**
     * Boxed Double, so an item with no location keeps null here; unboxing into a double without a
     * null check throws NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String description;
    /**
     * Each CategoryModel can carry its own children, so this list can hold the roots of small
     * trees.
     */
    private List<CategoryModel> categories;
    private String contentURL;
    /**
     * Holds other ItemModel objects that may hold related lists of their own; nothing in this
     * class prevents cycles, so a walk that follows related recursively can loop.
     */
    private List<ItemModel> related;
    /**
     * Unlike related, sub items are kept as plain strings, not model objects.
     */
    private List<String> subItems;
    /**
     * rank is a double with no range enforced here; numberOfRanker is a separate int counter that
     * the class never updates from rank.
     */
    private double rank;
    private int numberOfRanker;
    /**
     * price is a long while most other amounts here are int, so copying it into an int can lose
     * high bits.
     */
    private long price;
    /**
     * pageNumber is an int that reads 0 when never set.
     */
    private int pageNumber;
    /**
     * Languages are plain strings; the class does not check their format.
     */
    private List<String> languages;
    private ContentOwnerModel contentOwnerModel;
    /**
     * The submitter is an AccountModel, kept apart from the contentOwnerModel field above; the
     * class does not link the two.
     */
    private AccountModel submitter;
    private List<String> pictures;
    /**
     * file and fileType hold a single entry, while files, fileTypes, previewFiles and
     * previewFileTypes are lists; the class does not keep the lists the same length or in matching
     * order.
     */
    private String file;
    private List<String> previewFiles;
    private List<String> files;
    private List<String> fileTypes;
    private String fileType;
    private List<String> previewFileTypes;
    /**
     * Unlike the string file lists, complexFiles holds FileModel objects.
     */
    private List<FileModel> complexFiles;
    private DocumentType baseType;
    private String packageName;
    /**
     * Primitive flag that reads false when unset, kept separately from status; the class never
     * keeps the two in step.
     */
    private boolean published;
    private ItemStatus status;
    /**
     * String keys with Object values; callers must cast values they read.
     */
    private Map<String, Object> metadata;
    private List<LabelModel> labels;
    private String statusDescription;
    /**
     * showType, status and baseType are enums, so each setter accepts any constant of its type or
     * null.
     */
    private ItemShowType showType;
    private String version;
    private MarketingType marketingType;
    /**
     * Marketing figures are plain ints that read 0 when unset; nothing here checks percent values
     * against 0 to 100 or ties them to marketingType.
     */
    private int percentPerTransaction;
    private int paymentPerInstall;
    private int totalRequestedInstallation;
    private int percentPerSell;
    private int appFee;
    private String marketingDesc;
    /**
     * itemIcon, appLauncher and appSign are plain strings that the class stores without any check.
     */
    private String itemIcon;
    private String appLauncher;
    private String appSign;
    /**
     * userAmount, requestedCount, resnoAmount and actualCount are independent ints; the class does
     * not derive one from another.
     */
    private int userAmount;
    private int requestedCount;
    private int resnoAmount;
    /**
     * Region lists default to null, not empty, and their setters return void.
     */
    private List<ProvinceModel> itemProvinces;
    private List<CityModel> itemCities;
    private int actualCount;
    /**
     * Goods reuse GoodModel, so each entry carries its own stock and prices apart from this item's
     * price field.
     */
    private List<GoodModel> goods;

    public String getCode() {
        return code;
    }

    public ItemModel setCode(String code) {
        this.code = code;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public ItemModel setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public ItemModel setBriefIntroduction(String briefIntroduction) {
        this.briefIntroduction = briefIntroduction;
        return this;
    }

    /**
     * Returns the boxed value, which is null when no latitude was set.
     */
    public Double getLat() {
        return lat;
    }

    public ItemModel setLat(Double lat) {
        this.lat = lat;
        return this;
    }

    public Double getLng() {
        return lng;
    }

    public ItemModel setLng(Double lng) {
        this.lng = lng;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ItemModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public ItemModel setCategories(List<CategoryModel> categories) {
        this.categories = categories;
        return this;
    }

    public String getContentURL() {
        return contentURL;
    }

    public ItemModel setContentURL(String contentURL) {
        this.contentURL = contentURL;
        return this;
    }

    public List<ItemModel> getRelated() {
        return related;
    }

    /**
     * Stores the list reference as given; it is not copied, so later additions by the caller
     * appear here, and the reverse. The other list and map setters in this class behave the same
     * way.
     */
    public ItemModel setRelated(List<ItemModel> related) {
        this.related = related;
        return this;
    }

    public List<String> getSubItems() {
        return subItems;
    }

    public ItemModel setSubItems(List<String> subItems) {
        this.subItems = subItems;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns void, unlike most setters in this class, so it cannot be chained.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public double getRank() {
        return rank;
    }

    public ItemModel setRank(double rank) {
        this.rank = rank;
        return this;
    }

    public int getNumberOfRanker() {
        return numberOfRanker;
    }

    public ItemModel setNumberOfRanker(int numberOfRanker) {
        this.numberOfRanker = numberOfRanker;
        return this;
    }

    public long getPrice() {
        return price;
    }

    /**
     * Takes a long, so values above the int range are accepted.
     */
    public ItemModel setPrice(long price) {
        this.price = price;
        return this;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ItemModel setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public ItemModel setLanguages(List<String> languages) {
        this.languages = languages;
        return this;
    }

    public ContentOwnerModel getContentOwnerModel() {
        return contentOwnerModel;
    }

    public ItemModel setContentOwnerModel(ContentOwnerModel contentOwnerModel) {
        this.contentOwnerModel = contentOwnerModel;
        return this;
    }

    public AccountModel getSubmitter() {
        return submitter;
    }

    public ItemModel setSubmitter(AccountModel submitter) {
        this.submitter = submitter;
        return this;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public ItemModel setPictures(List<String> pictures) {
        this.pictures = pictures;
        return this;
    }

    public String getFile() {
        return file;
    }

    public ItemModel setFile(String file) {
        this.file = file;
        return this;
    }

    public List<String> getPreviewFiles() {
        return previewFiles;
    }

    public ItemModel setPreviewFiles(List<String> previewFiles) {
        this.previewFiles = previewFiles;
        return this;
    }

    public List<String> getFiles() {
        return files;
    }

    public ItemModel setFiles(List<String> files) {
        this.files = files;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public ItemModel setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public List<String> getPreviewFileTypes() {
        return previewFileTypes;
    }

    public ItemModel setPreviewFileTypes(List<String> previewFileTypes) {
        this.previewFileTypes = previewFileTypes;
        return this;
    }

    public List<String> getFileTypes() {
        return fileTypes;
    }

    public ItemModel setFileTypes(List<String> fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    public DocumentType getBaseType() {
        return baseType;
    }

    public ItemModel setBaseType(DocumentType baseType) {
        this.baseType = baseType;
        return this;
    }

    public boolean isPublished() {
        return published;
    }

    public ItemModel setPublished(boolean published) {
        this.published = published;
        return this;
    }

    public ItemStatus getStatus() {
        return status;
    }

    public ItemModel setStatus(ItemStatus status) {
        this.status = status;
        return this;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * Passing null clears the map, and getMetadata then returns null rather than an empty map.
     */
    public ItemModel setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
        return this;
    }

    public List<LabelModel> getLabels() {
        return labels;
    }

    public ItemModel setLabels(List<LabelModel> labels) {
        this.labels = labels;
        return this;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public ItemModel setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
        return this;
    }

    public ItemShowType getShowType() {
        return showType;
    }

    public ItemModel setShowType(ItemShowType showType) {
        this.showType = showType;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ItemModel setVersion(String version) {
        this.version = version;
        return this;
    }

    public List<FileModel> getComplexFiles() {
        return complexFiles;
    }

    public ItemModel setComplexFiles(List<FileModel> complexFiles) {
        this.complexFiles = complexFiles;
        return this;
    }

    public MarketingType getMarketingType() {
        return marketingType;
    }

    public ItemModel setMarketingType(MarketingType marketingType) {
        this.marketingType = marketingType;
        return this;
    }

    public int getPercentPerTransaction() {
        return percentPerTransaction;
    }

    public ItemModel setPercentPerTransaction(int percentPerTransaction) {
        this.percentPerTransaction = percentPerTransaction;
        return this;
    }

    public int getPaymentPerInstall() {
        return paymentPerInstall;
    }

    public ItemModel setPaymentPerInstall(int paymentPerInstall) {
        this.paymentPerInstall = paymentPerInstall;
        return this;
    }

    public int getTotalRequestedInstallation() {
        return totalRequestedInstallation;
    }

    public ItemModel setTotalRequestedInstallation(int totalRequestedInstallation) {
        this.totalRequestedInstallation = totalRequestedInstallation;
        return this;
    }

    public int getPercentPerSell() {
        return percentPerSell;
    }

    public ItemModel setPercentPerSell(int percentPerSell) {
        this.percentPerSell = percentPerSell;
        return this;
    }

    public int getAppFee() {
        return appFee;
    }

    public ItemModel setAppFee(int appFee) {
        this.appFee = appFee;
        return this;
    }

    public String getMarketingDesc() {
        return marketingDesc;
    }

    public ItemModel setMarketingDesc(String marketingDesc) {
        this.marketingDesc = marketingDesc;
        return this;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public ItemModel setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
        return this;
    }

    public String getAppLauncher() {
        return appLauncher;
    }

    public ItemModel setAppLauncher(String appLauncher) {
        this.appLauncher = appLauncher;
        return this;
    }

    public String getAppSign() {
        return appSign;
    }

    public ItemModel setAppSign(String appSign) {
        this.appSign = appSign;
        return this;
    }

    public int getUserAmount() {
        return userAmount;
    }

    public ItemModel setUserAmount(int userAmount) {
        this.userAmount = userAmount;
        return this;
    }

    public int getRequestedCount() {
        return requestedCount;
    }

    public ItemModel setRequestedCount(int requestedCount) {
        this.requestedCount = requestedCount;
        return this;
    }

    public int getResnoAmount() {
        return resnoAmount;
    }

    /**
     * Returns void, so a chain must end before it.
     */
    public void setResnoAmount(int resnoAmount) {
        this.resnoAmount = resnoAmount;
    }

    public List<ProvinceModel> getItemProvinces() {
        return itemProvinces;
    }

    public void setItemProvinces(List<ProvinceModel> itemProvinces) {
        this.itemProvinces = itemProvinces;
    }

    public List<CityModel> getItemCities() {
        return itemCities;
    }

    public void setItemCities(List<CityModel> itemCities) {
        this.itemCities = itemCities;
    }

    public List<GoodModel> getGoods() {
        return goods;
    }

    /**
     * Returns this again, so a chain can resume after the void setters above.
     */
    public ItemModel setGoods(List<GoodModel> goods) {
        this.goods = goods;
        return this;
    }
}
