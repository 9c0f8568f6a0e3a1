/*
 * Fetches wallpaper and category lists from the server, keeps the first page of each list as raw
 * JSON in CacheDAO, and keeps the user's own wallpapers in the local MyPaperTable content
 * provider. Each fetch method builds a JSON parameter object, posts it through executePostRequest,
 * and parses the returned JSON array into DTOs. Page-1 responses are saved to cache before
 * parsing, so the matching get*Cache method can show the last list before a network call
 * completes. The MyPaper methods hand the ContentResolver of the application context to
 * MyPaperTable, and fetchMyPaperList replaces the local rows for a uid with the server's list.
 */
package com.prisanex.ccas.model.dao;

import android.content.Context;

import com.prisanex.ccas.AppContext;
import com.prisanex.ccas.Config;
import com.prisanex.ccas.model.dto.CategoryDTO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.model.sqlite.table.MyPaperTable;
import com.prisanex.ccas.util.SystemUtils;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperDAO extends BaseDAO {
    public static final String TAG = "WallpaperDAO";

    /**
     * Lazily created single shared instance, guarded by the synchronized getInstance.
     */
    private static WallpaperDAO instance;

    public synchronized static WallpaperDAO getInstance() {
        if (instance == null) {
            // The private constructor runs here, so AppContext.getContext() must already return a
            // usable context when getInstance is first called.
            instance = new WallpaperDAO();
        }

        return instance;
    }

    /**
     * Application context captured once at construction; every MyPaperTable call reads its
     * ContentResolver.
     */
    private Context mContext;

    private WallpaperDAO() {
        mContext = AppContext.getContext();
    }

    //=====================Start Cache=====================
    private static final String RECOMMEND_LIST_CACHE_KEY = "WallpaperDAO.RECOMMEND_LIST_";
    //获取推荐列表缓存
    public ArrayList<WallpaperDTO> getRecommendCache(String uid) {
        // Returns the cached first page of the recommend list for uid, or an empty list when
        // nothing is cached.
        ArrayList<WallpaperDTO> result = new ArrayList<>();

        String recommandCache = CacheDAO.getString(RECOMMEND_LIST_CACHE_KEY + uid, null);

        if (recommandCache != null) {
            try {
                JSONArray jsonArray = new JSONArray(recommandCache);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject wallpaper = jsonArray.getJSONObject(i);

                    result.add(WallpaperDTO.parse(wallpaper));
                }

            } catch (Exception e) {
                deleteRecommendCache(uid);
            }
        }

        return result;
    }

    //保存推荐列表缓存
    private void saveRecommendCache(String uid, String recommendList) {
        CacheDAO.saveString(RECOMMEND_LIST_CACHE_KEY + uid, recommendList);
    }

    //删除推荐列表缓存
    private void deleteRecommendCache(String uid) {
        CacheDAO.delete(RECOMMEND_LIST_CACHE_KEY + uid);
    }
    //=====================End Cache=====================

    //=====================Start Recommend List=====================
    /**
     * 获取推荐列表
     * @param uid
     * @param thumbOriginW
     * @param thumbOriginH
     * @param page
     * @return
     * @throws Exception
     */
    public ArrayList<WallpaperDTO> fetchRecommendList(String uid, int thumbOriginW, int thumbOriginH, int page) throws Exception {
        // Posts a recommend-list request (type 1, 21 per page) and returns the parsed wallpapers,
        // recording a pull count for each one under category "0".
        ArrayList<WallpaperDTO> result = new ArrayList<>();

        JSONObject params = new JSONObject();

        params.put("uid", uid);
        // The requested size doubles the width only; for a 360x640 thumbnail this sends "720x640".
        params.put("size", (thumbOriginW * 2) + "x" + thumbOriginH);
        params.put("page", page);
        params.put("type", 1);
        params.put("num", 21);
        params.put("mid", SystemUtils.getDeviceMID());
        params.put("pVersion", SystemUtils.getAppVersionName());
        params.put("channelCode", SystemUtils.getChannelId ());
        params.put("subChannelCode", SystemUtils.getSubChannelId());
        params.put("sdkVersion", "");    // “” string 如果值为空 传”” 必传空字符串
        params.put("protocolVersion", "");  // “” string 如果值为空 传”” 必传空字符串

        String url = Config.getServerUrl() + "/qt/api/v1/list";

        String json = executePostRequest(url, params);

        // Only page 1 is cached, and it is saved raw before parsing, so a malformed response is
        // stored and the exception is thrown afterwards; the next getRecommendCache call then
        // deletes it.
        if (page == 1) {
            saveRecommendCache(uid, json);
        }

        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject wallpaper = jsonArray.getJSONObject(i);

            WallpaperDTO wallpaperDTO = WallpaperDTO.parse(wallpaper);

            // Each wallpaper's pull count is recorded as it is parsed, so if a later element fails
            // to parse, the earlier counts are already added.
            CountDAO.getInstance().addPullCount(wallpaperDTO.getId(), "0");

            result.add(wallpaperDTO);
        }

        return result;
    }
    //=====================End Recommend List=====================

    //=====================Start Category Cache=====================
    private static final String CATEGORY_LIST_CACHE_KEY = "WallpaperDAO.CATEGORY_LIST";

    //获取分类列表缓存
    public ArrayList<CategoryDTO> getCategoryCache() {
        // Same pattern as getRecommendCache, but with a single key that does not depend on uid, so
        // one category list is shared across all users.
        ArrayList<CategoryDTO> result = new ArrayList<>();

        String recommandCache = CacheDAO.getString(CATEGORY_LIST_CACHE_KEY, null);

        if (recommandCache != null) {
            try {
                JSONArray jsonArray = new JSONArray(recommandCache);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject wallpaper = jsonArray.getJSONObject(i);

                    result.add(CategoryDTO.parse(wallpaper));
                }

            } catch (Exception e) {
                deleteCategoryCache();
            }
        }

        return result;
    }

    //保存分类列表缓存
    private void saveCategoryCache(String categoryList) {
        CacheDAO.saveString(CATEGORY_LIST_CACHE_KEY, categoryList);
    }

    //删除分类列表缓存
    private void deleteCategoryCache() {
        CacheDAO.delete(CATEGORY_LIST_CACHE_KEY);
    }
    //=====================End Category Cache=====================

    //=====================Start Category List=====================
    /**
     * 获取分类列表
     * @return
     * @throws Exception
     */
    public ArrayList<CategoryDTO> fetchCategoryList() throws Exception {
        // Sends an empty parameter object; every successful response replaces the category cache,
        // whatever page or user asked for it.
        ArrayList<CategoryDTO> result = new ArrayList<>();

        JSONObject params = new JSONObject();

        String url = Config.getServerUrl() + "/qt/api/v1/labelList";

        String json = executePostRequest(url, params);

        saveCategoryCache(json);

        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject wallpaper = jsonArray.getJSONObject(i);

            result.add(CategoryDTO.parse(wallpaper));
        }

        return result;
    }
    //=====================End Category List=====================

    //=====================Start Wallpaper Cache=====================
    private static final String WALLPAPER_LIST_CACHE_KEY = "WallpaperDAO.WALLPAPER_LIST_";
    //获取壁纸缓存列表
    public ArrayList<WallpaperDTO> getWallpaperCache(String uid, String categoryId) {
        // The cache key combines uid and categoryId as "<prefix><uid>_<categoryId>", e.g. uid "u1"
        // and category "7" give "WallpaperDAO.WALLPAPER_LIST_u1_7".
        ArrayList<WallpaperDTO> result = new ArrayList<>();

        String recommandCache = CacheDAO.getString(WALLPAPER_LIST_CACHE_KEY + uid + "_" + categoryId, null);

        if (recommandCache != null) {
            try {
                JSONArray jsonArray = new JSONArray(recommandCache);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject wallpaper = jsonArray.getJSONObject(i);

                    result.add(WallpaperDTO.parse(wallpaper));
                }

            } catch (Exception e) {
                deleteWallpaperCache(uid, categoryId);
            }
        }

        return result;
    }

    //保存壁纸列表缓存
    private void saveWallpaperCache(String uid, String categoryId, String wallpaperList) {
        CacheDAO.saveString(WALLPAPER_LIST_CACHE_KEY + uid + "_" + categoryId, wallpaperList);
    }

    //删除壁纸列表缓存
    private void deleteWallpaperCache(String uid, String categoryId) {
        CacheDAO.delete(WALLPAPER_LIST_CACHE_KEY + uid + "_" + categoryId);
    }
    //=====================End Wallpaper Cache=====================

    //=====================Start Wallpaper List=====================
    /**
     * 获取壁纸列表
     * @param uid
     * @param thumbOriginW
     * @param thumbOriginH
     * @param categoryId
     * @param page
     * @return
     * @throws Exception
     */
    public ArrayList<WallpaperDTO> fetchWallpaperList(String uid,
                                                      int thumbOriginW,
                                                      int thumbOriginH,
                                                      String categoryId,
                                                      int page) throws Exception {
        // Same flow as fetchRecommendList but filtered by labelId, with type 2 and 9 per page, and
        // pull counts are recorded under the real categoryId rather than "0".
        ArrayList<WallpaperDTO> result = new ArrayList<>();

        JSONObject params = new JSONObject();

        params.put("uid", uid);
        params.put("size", (thumbOriginW * 2) + "x" + thumbOriginH);
        params.put("labelId", categoryId);
        params.put("page", page);
        params.put("type", 2);
        params.put("num", 9);
        params.put("mid", SystemUtils.getDeviceMID());
        params.put("pVersion", SystemUtils.getAppVersionName());
        params.put("channelCode", SystemUtils.getChannelId ());
        params.put("subChannelCode", SystemUtils.getSubChannelId());
        params.put("sdkVersion", "");    // “” string 如果值为空 传”” 必传空字符串
        params.put("protocolVersion", "");  // “” string 如果值为空 传”” 必传空字符串

        String url = Config.getServerUrl() + "/qt/api/v1/list";

        String json = executePostRequest(url, params);

        // As with the recommend list, only page 1 is written to cache, under the uid/category key
        // read by getWallpaperCache.
        if (page == 1) {
            saveWallpaperCache(uid, categoryId, json);
        }

        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject wallpaper = jsonArray.getJSONObject(i);

            WallpaperDTO wallpaperDTO = WallpaperDTO.parse(wallpaper);

            CountDAO.getInstance().addPullCount(wallpaperDTO.getId(), categoryId);

            result.add(wallpaperDTO);
        }

        return result;
    }
    //=====================End Wallpaper List=====================

    //=====================Start MyPaper=====================
    /**
     * 查询我的壁纸
     * @param uid
     * @return
     */
    public ArrayList<WallpaperDTO> getMyPaperList(String uid) {
        // Reads only local rows from MyPaperTable; call fetchMyPaperList first to bring them in
        // line with the server.
        return MyPaperTable.getMyPaperList(mContext.getContentResolver(), uid);
    }

    /**
     * 获取当前处理中的壁纸(加入/收藏)
     * @param uid
     * @return
     */
    public WallpaperDTO getProcessPaper(String uid) {
        return MyPaperTable.getProcessPaper(mContext.getContentResolver(), uid);
    }

    /**
     * 壁纸同步
     * @param uid
     * @throws Exception
     */
    public void fetchMyPaperList(String uid,
                                 int thumbOriginW,
                                 int thumbOriginH) throws Exception {
        // The size string is built as in the list fetches, but this request sends no page, num,
        // mid or sdk/protocol fields.
        JSONObject params = new JSONObject();

        params.put("uid", uid);
        params.put("size", (thumbOriginW * 2) + "x" + thumbOriginH);
        params.put("pVersion", SystemUtils.getAppVersionName());
        params.put("channelCode", SystemUtils.getChannelId ());
        params.put("subChannelCode", SystemUtils.getSubChannelId());

        String url = Config.getServerUrl() + "/qt/api/v1/mylist";

        String json = executePostRequest(url, params);

        // The response is parsed into a JSONArray before the local rows are cleared, so an invalid
        // top-level response throws and leaves the existing list untouched.
        JSONArray jsonArray = new JSONArray(json);

        // Clears the uid's rows before reinserting; if an element fails to parse inside the loop,
        // the table keeps only the rows added before that element.
        MyPaperTable.clearMyPaperList(mContext.getContentResolver(), uid);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject wallpaper = jsonArray.getJSONObject(i);

            WallpaperDTO wallpaperDTO = WallpaperDTO.parse(wallpaper);

            // Each synced row gets action 0, the same value markAsNormal writes.
            wallpaperDTO.setAction(0);

            MyPaperTable.addMyPaper(mContext.getContentResolver(), uid, wallpaperDTO);
        }
    }


    /**
     * 收藏壁纸
     * @param uid
     * @param wallpaperId
     * @throws Exception
     */
    public void addPaperFavorite(String uid, String wallpaperId) throws Exception {
        // Delegates with action "add"; no delete count is recorded on this path.
        managerMyPaper(uid, wallpaperId, "add");
    }

    /**
     * 取消收藏壁纸
     * @param uid
     * @param wallpaperId
     * @throws Exception
     */
    public void delPaperFavorite(String uid, String wallpaperId) throws Exception {
        managerMyPaper(uid, wallpaperId, "del");
    }

    /**
     * 收藏/取消收藏 具体实现
     * @param uid 用户id
     * @param wallpaperId 壁纸id
     * @param action add/del
     * @throws Exception
     */
    private void managerMyPaper(String uid, String wallpaperId, String action) throws Exception {
        // The server response is discarded; the only failure signal is an exception thrown by
        // executePostRequest, which propagates to the caller.
        JSONObject params = new JSONObject();

        params.put("uid", uid);
        params.put("wallpaperId", wallpaperId);
        params.put("action", action);

        String url = Config.getServerUrl() + "/qt/api/v1/managerPaper";

        executePostRequest(url, params);

        // The delete count is added only after the request returns without throwing, and it is
        // always recorded under category "0".
        if ("del".equals(action)) {
            CountDAO.getInstance().addDelCount(wallpaperId, "0");
        }
    }

    /**
     * 批量删除壁纸
     * @param uid
     * @param selectSet
     */
    public void deleteMyPaper(String uid, Set<String> selectSet) {
        // Builds a comma-separated list of quoted ids for MyPaperTable.markAsDelete; for {"a",
        // "b'c"} the result is 'a','b''c' (iteration order follows the Set).
        StringBuilder wallpaperIdBuilder = new StringBuilder();

        for (String wallpaperId : selectSet) {
            wallpaperIdBuilder.append("'");
            // 单引号转义,避免拼接进 SQL 时被截断
            wallpaperIdBuilder.append(wallpaperId == null ? null : wallpaperId.replace("'", "''"));
            wallpaperIdBuilder.append("'");
            wallpaperIdBuilder.append(",");
        }

        // Drops the trailing comma; an empty set leaves an empty string, which is still passed to
        // markAsDelete.
        if (wallpaperIdBuilder.length() > 0) {
            wallpaperIdBuilder.delete(wallpaperIdBuilder.length() - 1, wallpaperIdBuilder.length());
        }

        MyPaperTable.markAsDelete(mContext.getContentResolver(), uid, wallpaperIdBuilder.toString());
    }

    public void deleteMyPaperFromDB(String uid, String wallpaperId) {
        // Removes the row itself, unlike deleteMyPaper, which only marks rows through
        // markAsDelete.
        MyPaperTable.deleteMyPaper(mContext.getContentResolver(), uid, wallpaperId);
    }

    public void markAsNormal(String uid, String wallpaperId) {
        // Resets the action flag to 0, the value fetchMyPaperList writes for rows synced from the
        // server.
        MyPaperTable.markActionFlag(mContext.getContentResolver(), uid, wallpaperId, 0);
    }

    public void addMyPaper(String uid, WallpaperDTO wallpaperDTO) {
        MyPaperTable.addMyPaper(mContext.getContentResolver(), uid, wallpaperDTO);
    }

    public boolean checkMyPaper(String uid, String wallpaperId) {
        return MyPaperTable.checkMyPaper(mContext.getContentResolver(), uid, wallpaperId);
    }
    //=====================End MyPaper=====================
}
