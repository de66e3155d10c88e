/*
 * Shows one of four tabs of quote-and-image styles in an auto-scrolling banner with a dot
 * indicator, and turns the selected style into a PNG to share. setUp must run first: it supplies
 * the activity, the permission requester and a DocFileStore, then loads tab 0 through loadStyles.
 * loadStyles rebuilds styles, the banner data and the dots together. Page changes keep
 * currentIndex in step with the banner. Either share button asks for storage permission, then a
 * prepare method picks a file name in the store's directory and either shares an existing file or
 * renders a card view, captures it and saves it on a background thread before sharing.
 */
package com.raldator.educationofficialdoc.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.raldator.educationofficialdoc.banner.Banner;
import com.raldator.security.SecurityVerify;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import lib.doc.core.common.BannerImageAdapter;
import lib.doc.core.common.ImageSaveTask;
import lib.doc.core.common.LoadingUtil;
import lib.doc.core.common.ShareHelper;
import lib.doc.core.common.StyleItem;
import lib.doc.core.storage.DocFileStore;
import lib.doc.core.permission.PermissionRequester;
import lib.tools.android.util.BitmapUtil;
import lib.tools.android.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 教育部文档view
 */
public class EducationOfficialDocView extends BaseConstraintLayout {
    /**
     * Style list shown by the banner. loadStyles replaces it with LoadingUtil's freshly built
     * list, so it is the same object as LoadingUtil.styleList until the next load.
     */
    public List<StyleItem> styles = new ArrayList<>();
    /**
     * Created in setUp and null before that, which prepareStyleCard checks for.
     */
    public DocFileStore storage;
    public ImageView styleImage;
    public ConstraintLayout shareLayout;
    public ImageView wxImage;
    public TextView wxContent;
    public Banner banner;
    public ConstraintLayout friendLayout;
    public ConstraintLayout friendCircleLayout;
    public LinearLayout pointLayout;
    /**
     * Set by prepareStyleCard or prepareWxCard just before sharing; points into storage's
     * directory.
     */
    public String currentPath = "";
    /**
     * File name that shareViewOf passes to the save task; a prepare method sets it before any
     * capture starts.
     */
    public String currentFileName = "";
    /**
     * Index into styles of the page on screen; onPageSelected sets it, loadStyles resets it to 0,
     * and the share buttons read it.
     */
    public int currentIndex = 0;
    /**
     * Holds styles.size() - 1 after a load and stays 0 until the first loadStyles call.
     */
    public int maxIndex = 0;
    public BannerImageAdapter bannerAdapter;
    /**
     * Left margin of each dot in pixels; the constructor replaces this default with the converted
     * 12dp value.
     */
    public int indicatorMargin = 12;
    /**
     * Dot views in page order, parallel to styles, so onPageSelected can reach one by position.
     */
    public List<ImageView> indicators = new ArrayList<>();
    public TextView tab1;
    public TextView tab2;
    public TextView tab3;
    public TextView tab4;
    public Context context;
    /**
     * Both activity and permissionRequester stay null until setUp; the share click handlers and
     * the post in showStyleCard depend on them.
     */
    public BFYBaseActivity activity;
    public PermissionRequester permissionRequester;

    /**
     * The children are looked up right after super, so the layout named by getLayout must already
     * be inflated by then. The security label starts visible, and setUp decides whether to hide
     * it.
     */
    public EducationOfficialDocView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        findViewById(R.id.tvSecurity).setVisibility(VISIBLE);
        styleImage = findViewById(R.id.iv_src);
        shareLayout = findViewById(R.id.cl_share);
        wxImage = findViewById(R.id.iv_wx_src);
        wxContent = findViewById(R.id.tv_wx_content);
        banner = findViewById(R.id.banner);
        friendLayout = findViewById(R.id.cl_friend);
        friendCircleLayout = findViewById(R.id.cl_friend_circle);
        pointLayout = findViewById(R.id.ll_point);
        tab1 = findViewById(R.id.tv_1);
        tab2 = findViewById(R.id.tv_2);
        tab3 = findViewById(R.id.tv_3);
        tab4 = findViewById(R.id.tv_4);
        indicatorMargin = DensityUtil.dpToPx(12f);
        friendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxIndex is still 0 before setUp has loaded styles, and also when a load yields
                // exactly one style. In those cases this returns before permissionRequester, which
                // is null before setUp, is used.
                if (maxIndex == 0)return;
                // The callback runs once the permissions are granted and reads currentIndex at
                // that moment, not at click time.
                permissionRequester.request(activity, "eduODV_storage1_general", "存储权限:保存图片到系统相册并转发给微信好友", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, () -> {
                    prepareWxCard(styles.get(currentIndex));
                });
            }
        });
        friendCircleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and permission flow as the other button, but this one renders the
                // resized single-image card instead of the composite one.
                if (maxIndex == 0)return;
                permissionRequester.request(activity, "eduODV_storage2_general", "存储权限:保存图片到系统相册并转发给微信朋友圈", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, () -> {
                    prepareStyleCard(styles.get(currentIndex));
                });
            }
        });
        // The banner starts here on the empty initial list with no offscreen pages; loadStyles
        // later swaps in real data with a limit of 3.
        bannerAdapter = new BannerImageAdapter();
        banner.setData(styles, bannerAdapter);
        banner.setBannerStyle(0);
        banner.setOffscreenPageLimit(0);
        banner.start();
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is used directly as the index into both styles and indicators.
                currentIndex = position;
                // Example: with 10 dots and position 4, dot 4 gets the selected drawable and the
                // other nine get the normal one.
                for (int i = 0; i < indicators.size(); i++) {
                    if (i == position) {
                        indicators.get(i).setImageResource(R.drawable.circle_s_edu);
                    } else {
                        indicators.get(i).setImageResource(R.drawable.circle_n_edu);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each tab reloads its own style set; tab n maps to case n-1 of loadStyles.
        tab1.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {loadStyles(0);}});
        tab2.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {loadStyles(1);}});
        tab3.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {loadStyles(2);}});
        tab4.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {loadStyles(3);}});
    }

    @Override
    public int getLayout() {
        return R.layout.view_education_official_doc;
    }

    /**
     * Must be called before the share buttons do anything. It stores the collaborators and builds
     * the store for channelName. It hides the security label when SecurityVerify accepts the
     * package name for this channel, then loads tab 0.
     */
    public void setUp(BFYBaseActivity activity, String channelName, PermissionRequester permissionRequester) {
        this.activity = activity;
        this.permissionRequester = permissionRequester;
        storage = new DocFileStore(activity, channelName);
        boolean isSecurity = SecurityVerify.securityPackageName(activity.getPackageName(), channelName);
        findViewById(R.id.tvSecurity).setVisibility(isSecurity ? GONE : VISIBLE);
        loadStyles(0);
    }

    /**
     * Only the tab equal to index gets the selected background, 18sp text and white color. The
     * rest get the plain background, 15sp text and the dark 0xff121418 color. An index outside
     * 0..3 leaves all four looking unselected.
     */
    public final void setTabSelected(int index) {
        tab1.setBackgroundResource(index==0?R.drawable.background_black_23_edu:R.drawable.background_none_edu);
        tab2.setBackgroundResource(index==1?R.drawable.background_black_23_edu:R.drawable.background_none_edu);
        tab3.setBackgroundResource(index==2?R.drawable.background_black_23_edu:R.drawable.background_none_edu);
        tab4.setBackgroundResource(index==3?R.drawable.background_black_23_edu:R.drawable.background_none_edu);


        tab1.setTextSize(index==0?18:15);
        tab2.setTextSize(index==1?18:15);
        tab3.setTextSize(index==2?18:15);
        tab4.setTextSize(index==3?18:15);

        tab1.setTextColor(index==0?Color.WHITE:0xff121418);
        tab2.setTextColor(index==1?Color.WHITE:0xff121418);
        tab3.setTextColor(index==2?Color.WHITE:0xff121418);
        tab4.setTextColor(index==3?Color.WHITE:0xff121418);
    }

    /**
     * Rebuilds the style list for one tab. It points LoadingUtil's static list at a new list, lets
     * addStyle append to it, then adopts that list as styles. Tab 0 adds eleven entries and tabs 1
     * to 3 add ten each; any other index leaves the list empty. The banner, the selected tab and
     * the dots are then reset to match the new list.
     */
    public final void loadStyles(int index) {
        LoadingUtil.styleList = new ArrayList<>();
        switch (index) {
            case 0:
                LoadingUtil.addStyle("若是前生未有缘，待重结、来生愿。——乐婉《卜算子·答施》","edu_style9_0_1", R.mipmap.icon_src_1_edu,544,584);
                LoadingUtil.addStyle("身无彩凤双飞翼，心有灵犀一点通。——李商隐《无题·昨夜星辰昨夜风》","edu_style9_0_2",R.mipmap.icon_src_2_edu,629,752);
                LoadingUtil.addStyle("相思本是无凭语，莫向花笺费泪行。——晏几道《鹧鸪天·醉拍春衫惜旧香》","edu_style9_0_3",R.mipmap.icon_src_3_edu,647,501);
                LoadingUtil.addStyle("泪眼问花花不语，乱红飞过秋千去。——欧阳修《蝶恋花·庭院深深深几许》","edu_style9_0_4",R.mipmap.icon_src_4_edu,749,509);
                LoadingUtil.addStyle("孤灯不明思欲绝，卷帷望月空长叹。——李白《长相思·其一》","edu_style9_0_5",R.mipmap.icon_src_5_edu,485,360);
                LoadingUtil.addStyle("多情自古伤离别，更那堪，冷落清秋节！——柳永《雨霖铃·寒蝉凄切》","edu_style9_0_6",R.mipmap.icon_src_6_edu,497,465);
                LoadingUtil.addStyle("问世间，情是何物，直教生死相许。——元好问《摸鱼儿二首其一》","edu_style9_0_7",R.mipmap.icon_src_7_edu,637,445);
                LoadingUtil.addStyle("此情可待成追忆，只是当时已惘然。——李商隐《锦瑟》","edu_style9_0_8",R.mipmap.icon_src_8_edu,745,606);
                LoadingUtil.addStyle("山无陵，江水为竭。冬雷震震，夏雨雪。天地合，乃敢与君绝。——佚名《上邪》","edu_style9_0_9",R.mipmap.icon_src_9_edu,639,469);
                LoadingUtil.addStyle("还君明珠双泪垂，恨不相逢未嫁时。——张籍《节妇吟》","edu_style9_0_10",R.mipmap.icon_src_10_edu,644,586);
                LoadingUtil.addStyle("相思只在：丁香枝上，豆蔻梢头。——王雱《眼儿媚·杨柳丝丝弄轻柔》","edu_style9_0_11",R.mipmap.icon_src_11_edu,652,403);
                break;
            case 1:
                LoadingUtil.addStyle("人生自是有情痴，此恨不关风与月。——欧阳修《玉楼春·尊前拟把归期说》","edu_style9_1_1",R.mipmap.icon_src_1_1_edu,385,585);
                LoadingUtil.addStyle("仰天大笑出门去，我辈岂是蓬蒿人。——李白《南陵别儿童入京》","edu_style9_1_2",R.mipmap.icon_src_1_2_edu,695,337);
                LoadingUtil.addStyle("青山一道同云雨，明月何曾是两乡。——王昌龄《送柴侍御》","edu_style9_1_3",R.mipmap.icon_src_1_3_edu,933,579);
                LoadingUtil.addStyle("海内存知己，天涯若比邻。——王勃《送杜少府之任蜀州》","edu_style9_1_4",R.mipmap.icon_src_1_4_edu,641,447);
                LoadingUtil.addStyle("独自莫凭栏，无限江山，别时容易见时难。——李煜《浪淘沙令·帘外雨潺潺》","edu_style9_1_5",R.mipmap.icon_src_1_5_edu,495,342);
                LoadingUtil.addStyle("若教眼底无离恨，不信人间有白头。——辛弃疾《鹧鸪天·晚日寒鸦一片愁》","edu_style9_1_6",R.mipmap.icon_src_1_6_edu,636,441);
                LoadingUtil.addStyle("独自莫凭栏，无限江山，别时容易见时难。——李煜《浪淘沙》","edu_style9_1_7",R.mipmap.icon_src_1_7_edu,493,440);
                LoadingUtil.addStyle("月有盈亏花有开谢，想人生最苦离别。——张鸣善《普天乐·咏世》","edu_style9_1_8",R.mipmap.icon_src_1_8_edu,1074,708);
                LoadingUtil.addStyle("明月不谙离恨苦。斜光到晓穿朱户。——晏殊《蝶恋花·槛菊愁烟兰泣露》","edu_style9_1_9",R.mipmap.icon_src_1_9_edu,635,389);
                LoadingUtil.addStyle("杨花落尽子规啼，闻道龙标过五溪。——李白《闻王昌龄左迁龙标遥有此寄》","edu_style9_1_10",R.mipmap.icon_src_1_10_edu,636,464);
                break;
            case 2:
                LoadingUtil.addStyle("造化钟神秀，阴阳割昏晓。——杜甫《望岳》","edu_style9_2_1",R.mipmap.icon_src_2_1_edu,1038,579);
                LoadingUtil.addStyle("远上寒山石径斜，白云生处有人家。——杜牧《山行》","edu_style9_2_2",R.mipmap.icon_src_2_2_edu,581,576);
                LoadingUtil.addStyle("欲把西湖比西子，淡妆浓抹总相宜。——苏轼《饮湖上初晴后雨二首·其二》","edu_style9_2_3",R.mipmap.icon_src_2_3_edu,610,445);
                LoadingUtil.addStyle("一重山，两重山。山远天高烟水寒，相思枫叶丹。——李煜《长相思·一重山》","edu_style9_2_4",R.mipmap.icon_src_2_4_edu,671,411);
                LoadingUtil.addStyle("一道残阳铺水中，半江瑟瑟半江红。——白居易《暮江吟》","edu_style9_2_5",R.mipmap.icon_src_2_5_edu,896,630);
                LoadingUtil.addStyle("野旷天低树，江清月近人。——孟浩然《宿建德江》","edu_style9_2_6",R.mipmap.icon_src_2_6_edu,782,519);
                LoadingUtil.addStyle("烟笼寒水月笼沙，夜泊秦淮近酒家。——杜牧《泊秦淮》","edu_style9_2_7",R.mipmap.icon_src_2_7_edu,687,510);
                LoadingUtil.addStyle("星垂平野阔，月涌大江流。——杜甫《旅夜书怀》","edu_style9_2_8",R.mipmap.icon_src_2_8_edu,932,556);
                LoadingUtil.addStyle("萧萧梧叶送寒声，江上秋风动客情。——叶绍翁《夜书所见》","edu_style9_2_9",R.mipmap.icon_src_2_9_edu,686,455);
                LoadingUtil.addStyle("相看两不厌，只有敬亭山。——李白《独坐敬亭山》","edu_style9_2_10",R.mipmap.icon_src_2_10_edu,556,567);
                break;
            case 3:
                LoadingUtil.addStyle("举头望明月，低头思故乡。——李白《静夜思》","edu_style9_3_1",R.mipmap.icon_src_3_1_edu,634,417);
                LoadingUtil.addStyle("独在异乡为异客，每逢佳节倍思亲。——王维《九月九日忆山东兄弟》","edu_style9_3_2",R.mipmap.icon_src_3_2_edu,722,343);
                LoadingUtil.addStyle("感时花溅泪，恨别鸟惊心。——杜甫《春望》","edu_style9_3_3",R.mipmap.icon_src_3_3_edu,1004,579);
                LoadingUtil.addStyle("故乡今夜思千里，霜鬓明朝又一年。——高适《除夜作》","edu_style9_3_4",R.mipmap.icon_src_3_4_edu,558,522);
                LoadingUtil.addStyle("慈母手中线，游子身上衣。——孟郊《游子吟》","edu_style9_3_5",R.mipmap.icon_src_3_5_edu,799,595);
                LoadingUtil.addStyle("少小离家老大回，乡音无改鬓毛衰。——贺知章《回乡偶书》","edu_style9_3_6",R.mipmap.icon_src_3_6_edu,582,529);
                LoadingUtil.addStyle("近乡情更怯，不敢问来人。——宋之问《渡汉江》","edu_style9_3_7",R.mipmap.icon_src_3_7_edu,636,401);
                LoadingUtil.addStyle("乡书何处达？归雁洛阳边。——王湾《次北固山下》","edu_style9_3_8",R.mipmap.icon_src_3_8_edu,767,481);
                LoadingUtil.addStyle("入春才七日，离家已两年。——薛道衡《人日思归》","edu_style9_3_9",R.mipmap.icon_src_3_9_edu,635,427);
                LoadingUtil.addStyle("谁家玉笛暗飞声，散入春风满洛城。——李白《春夜洛城闻笛》","edu_style9_3_10",R.mipmap.icon_src_3_10_edu,650,457);
                break;
        }
        // Example: loadStyles(2) gives 10 styles, so maxIndex becomes 9 and the loop below builds
        // 10 dots.
        styles = LoadingUtil.styleList;
        maxIndex = styles.size() - 1;
        // Reset along with the banner reload; the first dot is drawn as selected below to match.
        currentIndex = 0;
        banner.setData(styles, bannerAdapter);
        banner.setBannerStyle(0);
        banner.setOffscreenPageLimit(3);
        banner.start();
        setTabSelected(index);

        //设置大小圆点
        pointLayout.removeAllViews();
        // Cleared together with pointLayout's children so that indicators stays parallel to the
        // views actually shown.
        indicators.clear();
        for (int i = 0; i < styles.size(); i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setImageResource(R.drawable.circle_s_edu);
            } else {
                imageView.setImageResource(R.drawable.circle_n_edu);
            }
            // Weight 1 spreads the dots evenly across pointLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(indicatorMargin, 0, 0, 0);
            params.weight = 1;
            imageView.setLayoutParams(params);
            indicators.add(imageView);
            pointLayout.addView(imageView);
        }
    }

    /**
     * 卡片
     */
    public final void showStyleCard(StyleItem styleItem) {
        // Sizes styleImage to the item's width and height, which LayoutParams takes as pixels,
        // before setting the image.
        ViewGroup.LayoutParams params = styleImage.getLayoutParams();
        params.width = styleItem.width;
        params.height = styleItem.height;
        styleImage.setLayoutParams(params);
        styleImage.setImageResource(styleItem.imageRes);
        // This dialog is closed by the save callbacks, by the exception path in shareViewOf, or by
        // the finishing-activity branch below.
        LoadingUtil.show(context, "图片文案制作中...");
        // Waits one message-queue turn so the resized image has been laid out before it is
        // captured. A finishing or missing activity skips the capture; a finishing one also
        // closes the dialog.
        styleImage.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (!activity.isFinishing()) {
                    shareViewOf(styleImage, styleItem.content);
                } else {
                    LoadingUtil.dismiss();
                }
            }
        });
    }

    /**
     * 卡片
     */
    public final void showWxCard(StyleItem styleItem) {
        // Fills the composite share layout with the item's image and text; the whole layout, not
        // just the image, is what gets captured.
        wxImage.setImageResource(styleItem.imageRes);
        wxContent.setText(styleItem.content);
        LoadingUtil.show(context, "图片文案制作中...");
        // The text is already drawn into the captured layout, so an empty share text is passed.
        // Like showStyleCard, it waits one turn so the new image and text are laid out.
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                shareViewOf(shareLayout, "");
            }
        });
    }

    /**
     * 图片分享
     */
    public final void shareViewOf(View view, String shareText) {
        try {
            // Saves under the store's directory, the same one the prepare methods check for an
            // existing file, so a saved card is reused on later shares.
            ShareHelper shareHelper = new ShareHelper(activity, storage.getDirPath());
            ShareHelper.Callback callback = new ShareHelper.Callback() {
                @Override
                public void copySuccess() {

                }

                @Override
                public void saveSuccess(String path) {
                    LoadingUtil.dismiss();
                    storage.shareImageWithText(context, path, shareText);
                }

                @Override
                public void copyError(String error) {

                }

                // Failure callbacks only close the dialog and show no message, unlike the
                // exception branch below.
                @Override
                public void saveError(String error) {
                    LoadingUtil.dismiss();
                }

                @Override
                public void loadingDismiss(String error) {
                    LoadingUtil.dismiss();
                }
            };
            // The capture runs on the posting thread, after layout as arranged by the show
            // methods. Only the file write moves to the new thread, which takes currentFileName as
            // it stands at this moment.
            Bitmap bitmap = BitmapUtil.captureView(view);
            new Thread(new ImageSaveTask(shareHelper, bitmap, currentFileName, callback)).start();
        }catch (Exception e){
            e.printStackTrace();
            // Dismissal and the toast go through runOnUiThread, so they need the activity; with
            // none, the method returns after printing the trace.
            if (activity==null){
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingUtil.dismiss();
                    Toast.makeText(context, "图片生成中失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public final void prepareStyleCard(StyleItem item) {
        // Returns quietly before setUp, while storage is still null.
        if (item == null || storage == null) return;
        // A name without a prefix, kept apart from prepareWxCard's "style_" files in the same
        // directory.
        currentFileName = item.key + ".png";
        currentPath = storage.getDirPath() + "/" + currentFileName;
        // Reuses a card saved by an earlier share: an existing file is shared at once with the
        // item's text, with no render and no dialog. Example: for key k this checks the store's
        // directory for k.png.
        if (new File(currentPath).exists()) {
            storage.shareImageWithText(context, currentPath, item.content);
        } else {
            showStyleCard(item);
        }
    }

    /**
     * Unlike prepareStyleCard, this does not check storage for null, so setUp must have run.
     */
    public final void prepareWxCard(StyleItem item) {
        if (item == null) {
            return;
        }
        // Example: for key k the file is style_k.png in the store's directory.
        currentFileName = "style_" + item.key + ".png";
        currentPath = storage.getDirPath() + "/" + currentFileName;
        if (new File(currentPath).exists()) {
            // Shares without text, since the text is already part of the captured layout.
            storage.shareImage(context, currentPath);
        } else {
            showWxCard(item);
        }
    }
}
