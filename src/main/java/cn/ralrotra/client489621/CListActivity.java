/*
 * Shows a paged, server-driven list screen. A worker thread fetches one page through Content.List
 * using the action item from the launching intent, then posts to the UI thread to merge the rows
 * into citems or litems and bind them with CItemAdapter or LItemAdapter. Later pages are requested
 * by scrolling to the bottom or tapping the trailing "more" row, which bumps CurrentPage and
 * reruns loadContent. Tapping a category row or the bottom bar's back cell instead rewrites
 * ai.ActionParam, sets _ClearList and reloads from page one. The loading flag, CurrentPage,
 * TotalPage, _ClearList and listInfo are shared by the worker thread, the scroll listener, the
 * adapters and the click handlers. After every successful load, a five-cell bottom bar and a
 * QuickAction popup are rebuilt from the page's action items plus fixed refresh, share and home
 * entries.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.Func;
import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.Model.ActionItem;
import cn.ralrotra.client489621.api.Model.CItem;
import cn.ralrotra.client489621.api.Model.LItem;
import cn.ralrotra.client489621.api.URLParam;
import cn.ralrotra.client489621.api.Utility;
import cn.ralrotra.client489621.component.quickaction.QuickAction;
import cn.ralrotra.client489621.component.quickaction.QuickActionItem;

import java.util.ArrayList;
import java.util.HashMap;

public class CListActivity extends Activity{
	/**
	 * Action item taken from the launching intent and passed to every Content.List call; its
	 * ActionParam is overwritten when drilling into a category or stepping back.
	 */
	Model.ActionItem ai;
	
	Context context;
	/**
	 * Most recent page result. Each load replaces it on the worker thread, and the posted UI
	 * runnables and the back cell's BackParam read it afterwards.
	 */
	Model.ListInfo listInfo=new Model.ListInfo();
	/**
	 * True while loadContent runs. The scroll trigger, the "more" rows' binding and ReloadAll
	 * check it before starting another load.
	 */
	boolean loading=false;
	/**
	 * 1-based page to request next. It is incremented before a next-page load, reset to 1 for a
	 * fresh list, and then overwritten by the page number the server reports.
	 */
	int CurrentPage=1;
	/**
	 * Page count from the last successful load; the scroll trigger fetches another page only while
	 * CurrentPage is below it.
	 */
	int TotalPage=1;
	
	/**
	 * Rows accumulated across pages. Both adapters hold these same list objects, so changing the
	 * lists and notifying (or setting a new adapter) updates the screen.
	 */
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	
	ListView listView;
	TextView titleText;
	
	/**
	 * Set when the user drills into a category row. After each load it decides whether bottom-bar
	 * cell 1 (browser-back) is visible.
	 */
	private boolean _HasBack=false; 
	/**
	 * Tells the posted UI update whether to replace the current rows (true) or append the new page
	 * to them (false).
	 */
	private boolean _ClearList=false;
	boolean BIGICON=false;
	/**
	 * Icon width sent to Content.List. It is 50 by default, or a third of the display width when
	 * BIGICON is set, e.g. 240 on a 720-pixel-wide display.
	 */
	int IconWidth=50;
	
	/**
	 * When true, the title goes to the parent activity as innerBasicTitle-title instead of this
	 * activity.
	 */
	boolean innerGroup=false;
	String innerBasicTitle="";
	/**
	 * Last page title, reused by onResume and the share entry; empty until the first successful
	 * load.
	 */
	String OrgTitle="";
	
	boolean innerMode=false;
	/**
	 * Passed to Content.List once after ReloadAll and cleared after a call that returns, so later
	 * page loads are not forced.
	 */
	boolean forceRefresh=false;
	
	/**
	 * Layout variant read from the intent, 0 when absent. CItemAdapter checks for 5 and 0 to
	 * choose layouts for items that carry a typed cObject.
	 */
	private int UIControl;
	
	/** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Registers this activity with the application-wide MyApplication instance.
        MyApplication.getInstance().addActivity(this);
        try {
        	// Fills the shared URLParam state only while ZIDInfos is still null. Any exception is
        	// swallowed, so the activity keeps opening even if this step fails.
        	if(URLParam.ZIDInfos==null){
        		URLParam.ZIDInfos=Content.ZIDList(this, 0,Func.GetScreenWidth(this),false).ZIDInfos;
        		// The login string is read from the private "login" preferences and defaults to
        		// empty.
        		URLParam.LoginStr=this.getSharedPreferences("login", Activity.MODE_PRIVATE).getString("loginstr", "");
        	}
        } catch (Exception e) {
		}     
        
        setContentView(R.layout.catalog);
        
        UIControl=this.getIntent().getIntExtra("UIControl", 0);
        
        // Resets the counter kept on CheckAlarmReceiver each time this screen is created.
        CheckAlarmReceiver.ShowCount=0;
        listView=(ListView)findViewById(R.id.catalist);
        titleText=(TextView)findViewById(R.id.catatitle);
        
        // Starts the next page automatically once the last row becomes visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	    	private int priorFirst = -1;
	    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    		// The check against totalItemCount skips lists that already fit on the screen, so
	    		// a short first page does not trigger paging by itself.
	    		if(visibleItemCount<totalItemCount){
	    			if(firstVisibleItem + visibleItemCount == totalItemCount) {
		    			// priorFirst stops repeated callbacks at the same scroll position from
		    			// requesting the same page twice. For example, with 10 rows and 6 visible,
		    			// the first callback at first=4 (4+6=10) fires a load and later callbacks
		    			// at 4 are ignored.
		    			if(firstVisibleItem != priorFirst) {
		    				priorFirst = firstVisibleItem;
		    				if(CurrentPage<TotalPage&&loading==false){
		    					// Once more pages exist, the last child is the trailing "more" row
		    					// appended during the merge. Its text is swapped for the loading
		    					// spinner as feedback.
		    					View v = view.getChildAt(visibleItemCount-1);
		    					_ClearList=false;
		    					v.findViewById(R.id.title).setVisibility(View.GONE); 
		    					v.findViewById(R.id.summary).setVisibility(View.GONE); 
		    					v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		    					// Incremented before the thread starts because loadContent reads
		    					// CurrentPage for its request.
		    					CurrentPage++;
		    					new Thread(loadContent).start();
		    				}
		    			}
		    		}
	    		}
	    	}
            public void onScrollStateChanged(AbsListView view, int scrollState) {};
        });
        
        ai=(Model.ActionItem)this.getIntent().getSerializableExtra("ActionItem");
        
        // These reads assume the intent carries extras; getBoolean returns false for a missing
        // key.
        BIGICON=this.getIntent().getExtras().getBoolean("BIGICON");
		if(BIGICON){
			IconWidth=this.getWindowManager().getDefaultDisplay().getWidth()/3;
		}
		
        // innerMode only hides the footer list; loading is unaffected.
        innerMode=this.getIntent().getExtras().getBoolean("innerMode");
        if(innerMode){
        	findViewById(R.id.footerList).setVisibility(View.GONE);
        }
        innerGroup=this.getIntent().getExtras().getBoolean("innerGroup");
        innerBasicTitle=this.getIntent().getExtras().getString("innerBasicTitle");
        
        // Highlights the row selected by focus navigation and restores the previous row's
        // alternating color: odd positions get listcolor1 and even positions listcolor2, the same
        // scheme the adapters use.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	int OrgColor=0;
        	View OrgView=null;
            public void onItemSelected(AdapterView<?> parent, View view,	int position, long id) {
            	try {
            		// The old row is restored before the new view is remembered, so at most one
            		// row keeps the pressed color.
            		if(OrgView!=null){
            			OrgView.setBackgroundColor(OrgColor);
            		}
            		if(position%2==1){
            			OrgColor=getResources().getColor(R.color.listcolor1);
            		}else{
            			OrgColor=getResources().getColor(R.color.listcolor2);
            		}
            		OrgView=view;
            		view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
				} catch (Exception e) {
				}
            }

            // Restores the remembered row when the selection clears; the next selection restores
            // it again, which has no further effect.
            public void onNothingSelected(AdapterView<?> parent) {
            	if(OrgView!=null){
        			OrgView.setBackgroundColor(OrgColor);
        		}
            }
        });
        
        gridview=(GridView)findViewById(R.id.BottomBar);
        
        quickAction=new QuickAction(this);
        
        // Five fixed cells in this order: back (0), browser-back (1), first page action (2),
        // browser-forward (3), more/home (4). The click handler and the post-load visibility code
        // rely on these indexes.
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);
        btnImageItem.clear();
		HashMap<String, Object> map;

		map = new HashMap<String, Object>();	
		btnImageItem.add(map);
		// Each map is added to btnImageItem first and filled afterwards. The drawables are
		// unwrapped to bitmaps for the ItemImage key.
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap()); 
		map.put("ItemText", "");
		
		map = new HashMap<String, Object>();	
		btnImageItem.add(map);		
		map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap()); 
		map.put("ItemText", "");
		
		map = new HashMap<String, Object>();	
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.icon32x32)).getBitmap());	
		map.put("ItemText", "");	
		
		map = new HashMap<String, Object>();	
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());	
		map.put("ItemText", "");	
		
		map = new HashMap<String, Object>();	
		btnImageItem.add(map);		
		map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap()); 
		map.put("ItemText", "");
		//adapter为适配器
		SimpleAdapter adapter = new SimpleAdapter(this, btnImageItem,
				R.layout.bottom_griditem_img, new String[] {"ItemImage","ItemText"},
                new int[] {R.id.ItemImage,R.id.ItemText});
        
        gridview.setAdapter(adapter);
        // Hiding waits until all five children exist, because getChildAt returns null for indexes
        // the grid has not created yet.
        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

			@Override
			public void onChildViewAdded(View parent, View child) {
				//所有按钮加入后，除返回按钮外先全部隐藏
				if(gridview.getChildCount()==5){
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				
			}
        });
        // Dispatches on the fixed cell index; cell 3 has no action.
        gridview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(position==0){
					finish();
				}else if(position==1){
					// Browser-back reloads page 1 with the BackParam from the last page and
					// replaces the list. The cell hides itself right away when that page reports
					// no further back step.
					_ClearList=true;
					CurrentPage=1;
					ai.ActionParam=listInfo.BackParam;
					if(!listInfo.HasBack){
						_HasBack=false;
						v.setVisibility(View.GONE);
					}
					loading=false;
					// setLoadingHint swaps in a single loading row until the page arrives.
					setLoadingHint();
					new Thread(loadContent).start();
				}else if(position==2){
					// Opens the first page-level action, the same one whose icon was placed in
					// cell 2 after loading.
					if(WActionItems.size()>0){
						ActionItem ai=WActionItems.get(0);
						ActionHandle.GetOpenIntent(CListActivity.this, ai);
					}
				}else if(position==3){
					
				}else if(position==4){
					// With more than one popup entry, the popup opens anchored to this cell.
					// Otherwise main is brought to the front without opening the popup.
					if(quickAction.ItemCount>1){
						quickAction.show(v);
					}else{
						Intent it=new Intent(CListActivity.this, main.class);
						it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						CListActivity.this.startActivity(it);
					}
				}
			}
        	
        });
        // Page actions were added to the popup first, so positions below WActionItems.size() map
        // one-to-one to them. Higher positions are the fixed entries, which are identified by
        // their tag.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(int pos) {
				if(WActionItems.size()>pos){
					ActionItem ai=WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListActivity.this, ai);
				}else{
					String tag=(String)quickAction.getActionItem(pos).getTag();
					if(tag.equals("backhome")){
			        	Intent it=new Intent(CListActivity.this, main.class);
						it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						it.putExtra("GOHOME", true);
						CListActivity.this.startActivity(it);
					}else if(tag.equals("option")){
						CListActivity.this.openOptionsMenu();
					}else if(tag.equals("share")){
						ActionHandle.GetShareDialog(CListActivity.this,OrgTitle, ai);
					}else if(tag.equals("refresh")){
						ReloadAll(CListActivity.this);
					}
				}
			}
		});
        
        // Shows the loading row and then starts the first load; all view changes come back through
        // updateHandler.
        setLoadingHint();
        new Thread(loadContent).start();
    }
    
    /**
     * Replaces the list adapter with one row holding the loading text. The real adapter is
     * installed again when page 1 arrives.
     */
    private void setLoadingHint(){
    	ArrayList<HashMap<String, Object>> ll=new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", "正在加载...");
        ll.add(map);
        SimpleAdapter listadapter= new SimpleAdapter(this,
			ll,
			R.layout.listloadingitem,
			new String[] { "text"},
			new int[] { R.id.loadingtext});
        listView.setAdapter(listadapter);
    }
    
    /**
     * Builds a chooser from a failed status: one entry per status action, then a retry entry
     * unless NoRetry is set, then a close entry. For example, 2 actions with retry allowed give 4
     * items: 0 and 1 open actions, 2 retries, 3 closes. With NoRetry, index 2 is close and only
     * dismisses the dialog.
     */
    public void GetActionDialog(Context context, final Model.StatusInfo status){
		int count=status.ActionItems.size()+1;
		if(!status.NoRetry){
			count=count+1;
		}
		final CharSequence[] items = new CharSequence[count];
		for(int i=0;i<status.ActionItems.size();i++){ 
			items[i]=status.ActionItems.get(i).ActionName;
		}
		if(!status.NoRetry){
			items[items.length-2]="重试";
		}
		items[items.length-1]="关闭";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);   
		builder.setTitle("提示:"+status.ReturnCode); 
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if(item<status.ActionItems.size()){
		    		ActionHandle.GetOpenIntent(CListActivity.this, status.ActionItems.get(item));
		    	}else{
		    		if(item==status.ActionItems.size()){
		        		if(!status.NoRetry){
		        			// Retry reruns loadContent with the same ai and CurrentPage.
		        			new Thread(loadContent).start();
		        		}
		    		}else if(item==items.length-1){
		    			
		    		}
		    	}
		    }
		});
		// If the dialog cannot be shown, the result row in the list remains the only sign of the
		// failure.
		try {
			builder.create().show();
		} catch (Exception e) {}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reapplies innerBasicTitle-OrgTitle to the parent on every resume. Before the first load
    	// OrgTitle is empty, and when there is no parent the exception is ignored.
    	if(this.innerGroup){
			try {
				this.getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+OrgTitle));
			} catch (Exception e) {
			}
		}
    };
    
    /**
     * Worker-thread body shared by every load path. It makes the blocking Content.List call off
     * the UI thread and touches views only through runnables posted to updateHandler.
     */
    private Runnable loadContent=new Runnable(){	
		@Override
		public void run() {
			// The loading flag guards the scroll trigger, the "more" rows and ReloadAll against
			// starting a second concurrent load. The success and failed-status paths clear it after
			// posting the UI update, and the exception path clears it before showing the dialog.
			loading=true;
			try { 
				// The request uses the current ai.ActionParam, CurrentPage, IconWidth and
				// forceRefresh. If the call throws, forceRefresh stays set for the retry.
				listInfo=Content.List(CListActivity.this, ai, CurrentPage,IconWidth,forceRefresh);
				forceRefresh=false;
				if(listInfo.Status.Status){
					updateHandler.post(new Runnable() {
						@Override
						public void run() {
							setTitle(Html.fromHtml(listInfo.Title));
						}
					});
					// Both page numbers are updated on the worker thread before the UI runnable
					// runs. The server's CurrentPage replaces the locally incremented value.
					TotalPage=listInfo.CurrentPageInfo.TotalPages;
					CurrentPage=listInfo.CurrentPageInfo.CurrentPage;
					updateHandler.post(new Runnable() {
						@Override
						public void run() {
							// With _ClearList set, both lists are emptied and rebuilt from this
							// page; otherwise the trailing "more" placeholder row is dropped
							// first, so the new page appends right after the last real item.
							if(_ClearList){
								citems.clear();
								litems.clear();
							}else{
								if(citems.size()>0&&citems.get(citems.size()-1) instanceof MoreCItem){
									citems.remove(citems.size()-1);
								}
								if(litems.size()>0&&litems.get(litems.size()-1) instanceof MoreLItem){
									litems.remove(litems.size()-1);
								}
							}
							// A page fills only one list: category items are used only when the
							// page has no content items.
							if(listInfo.CItems.size()>0){
								for(CItem citem:listInfo.CItems){
									citems.add(citem);
								}
								// A trailing placeholder is added while more pages remain. For
								// example, with TotalPages 5 it is added on page 2 but not on page
								// 5.
								if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
									citems.add(new MoreCItem("查看更多"));
								}
								// Later pages keep the installed adapter and only notify it, while
								// page 1 gets a new adapter over citems. If the installed adapter
								// is not a CItemAdapter, the cast exception is ignored.
								if(CurrentPage>1){
									try {
										((CItemAdapter)listView.getAdapter()).mData=citems;
										((CItemAdapter)listView.getAdapter()).notifyDataSetChanged();
									} catch (Exception e) {
									}
								}else{
									listView.setAdapter(new CItemAdapter(CListActivity.this));
								}
							}else if(listInfo.LItems.size()>0){
								for(LItem litem:listInfo.LItems){
									litems.add(litem);
								}
								if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
									litems.add(new MoreLItem("查看更多"));
								}
								if(CurrentPage>1){
									try {
										((LItemAdapter)listView.getAdapter()).mData=litems;
										((LItemAdapter)listView.getAdapter()).notifyDataSetChanged();
									} catch (Exception e) {
									}
								}else{
									listView.setAdapter(new LItemAdapter(CListActivity.this));
								}
							}
							// Cell 1 follows _HasBack, which drilling into a category sets and the
							// back cell clears when no further back step exists.
							if(!_HasBack){
								gridview.getChildAt(1).setVisibility(View.GONE);
							}else{
								gridview.getChildAt(1).setVisibility(View.VISIBLE);
							}
							OrgTitle=listInfo.Title;
							// Inside a parent, the combined title goes to the parent and the
							// in-layout title is hidden. Without a parent, getParent fails and
							// titleText shows the combined title instead.
							if(innerGroup){
								try {
									getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
									titleText.setVisibility(View.GONE);
								} catch (Exception e) {
									titleText.setText(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
									titleText.setVisibility(View.VISIBLE);
								}
							}else{
								setTitle(Html.fromHtml(listInfo.Title));
								titleText.setVisibility(View.GONE);
							}
							
							// The title layer and the comment view are shown only when the page
							// comment is non-empty.
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							}
							
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catacomment).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}
							
							// The popup is rebuilt from scratch with page actions first, in server
							// order, so their positions match WActionItems indexes in the popup
							// click listener.
							quickAction.clearActionItem();
							Drawable drawable=null;
							WActionItems=listInfo.ActionItems;
							if(listInfo.ActionItems!=null&&listInfo.ActionItems.size()>0){
								for(int i=0;i<listInfo.ActionItems.size();i++){
									// Each icon resource is resolved by ActionICON from the
									// action's ZID, ActionID and name.
									drawable=getResources().getDrawable(ActionICON.GetICONRes(listInfo.ActionItems.get(i).ZID,listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
									QuickActionItem qai=new QuickActionItem();
									qai.setTitle(listInfo.ActionItems.get(i).ActionName);
									qai.setIcon(drawable);
									qai.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(qai);
									
									// The first action also fills bottom-bar cell 2. The local
									// icon is shown first and replaced by the IMG URL image when
									// IMG is non-empty.
									if(i==0){
										ImageView iv=(ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage);
										iv.setImageDrawable(drawable);
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										if(!"".equals(listInfo.ActionItems.get(i).IMG)){
											Func.setViewImage(CListActivity.this, (ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage), listInfo.ActionItems.get(i).IMG);
										}
										
									}
								}
							}else{
								gridview.getChildAt(2).setVisibility(View.GONE);
							}
							// Fixed entries come after the page actions and are matched by tag
							// rather than position.
							QuickActionItem qai=new QuickActionItem();
							qai.setTitle("刷新");
							qai.setTag("refresh");
							qai.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
							quickAction.addActionItem(qai);
							qai=new QuickActionItem();
							qai.setTitle("分享");
							qai.setTag("share");
							qai.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
							quickAction.addActionItem(qai);
							qai=new QuickActionItem();
							qai.setTitle("返回首页");
							qai.setTag("backhome");
							qai.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
							quickAction.addActionItem(qai);
							// Cell 4 shows the home icon when the popup has one entry and the more
							// icon otherwise. This matches the click branch that opens main
							// directly for a single entry.
							if(quickAction.ItemCount==1){
								ImageView ibhome=(ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage);
								ibhome.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
							}else{
								ImageView ibhome=(ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage);
								ibhome.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
							}
							gridview.getChildAt(4).setVisibility(View.VISIBLE);
							
							
						}
					});
					loading=false;
				}else{
					// The status and its return code are copied into finals for the posted
					// runnable. The list then shows the return code as a single result row beneath
					// the action dialog.
					final Model.StatusInfo status=listInfo.Status;
					final String returnCode=listInfo.Status.ReturnCode;
					
					updateHandler.post(new Runnable() {
						@Override
						public void run() {
							GetActionDialog(CListActivity.this, status);
							ArrayList<HashMap<String, Object>> ll=new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("text", returnCode);
							ll.add(map);
							SimpleAdapter listadapter= new SimpleAdapter(CListActivity.this,
								ll,
								R.layout.listresultitem,
								new String[] { "text"},
								new int[] { R.id.loadingtext});
							listView.setAdapter(listadapter);
						}
					});
					loading=false;
				}
			} catch (final Exception e) {
				loading=false;
				updateHandler.post(new Runnable() {
					@Override
					public void run() {																			
						try {
							new AlertDialog.Builder(CListActivity.this).setIcon(R.drawable.icon32x32)
							.setTitle("提示").setMessage(e.getMessage()).setPositiveButton(
							"重试",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									new Thread(loadContent).start();
								}
							}).setNegativeButton("关闭",new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which) {
										finish();
									}
							}).show();
						} catch (Exception e2) {
						}
					}
				});
			}
		}    	
	};
	
	/**
	 * Created as the activity is constructed on the UI thread, so post() runs the runnables on
	 * that thread. Only post() is used with it in this code.
	 */
	Handler updateHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}};
	
	/**
	 * Placeholder row appended while more pages remain. The adapters recognize it with instanceof,
	 * and the merge step removes it before appending the next page.
	 */
	static class MoreCItem extends CItem{
		private static final long serialVersionUID = -2381610036765268920L;
		MoreCItem(String str){			
			Title=str;
		}
	}
	/**
	 * Category-list counterpart of MoreCItem; it carries the "more" text in CataName.
	 */
	static class MoreLItem extends LItem{
		private static final long serialVersionUID = -7839830289773029825L;
		MoreLItem(String str){
			CataName=str;
		}
	}
    
	/**
	 * Item maps for the five bottom-bar cells, filled in onCreate.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem=new ArrayList<HashMap<String, Object>>();
	GridView gridview;
	QuickAction quickAction;
	
	/**
	 * Action items of the last successful page, read by cell 2 and by the popup click listener.
	 */
	ArrayList<ActionItem> WActionItems=new ArrayList<ActionItem>();
    /**
     * Binds citems. A fresh row view is built for each call, and its layout is chosen from the
     * item's cObject.CType and the activity's UIControl.
     */
    class CItemAdapter extends BaseAdapter{
		/**
		 * Holds the activity's citems list itself, so removals and additions there show up once
		 * the adapter is notified or replaced.
		 */
		private ArrayList<CItem> mData = citems;
		int zid;
		private LayoutInflater mInflater;
		private Context context;
		CItemAdapter(Context context) {
			this.context=context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
		/**
		 * A fresh row is inflated for every item; a type without its own layout gets a plain row
		 * with its title. When the item is null, convertView is returned unchanged.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v=convertView;
			final CItem item=mData.get(position);
			if(item==null){
				return v;
			}
			// Items with no typed object, or with CType 0, get the generic row: icon, title,
			// optional summary and date, and an action button.
			if(item.cObject==null||item.cObject.CType==0){
				v = mInflater.inflate(R.layout.listitem, null);
				
				v.findViewById(R.id.loading).setVisibility(View.GONE); 
				v.findViewById(R.id.listicon).setVisibility(View.VISIBLE); 
				// An empty IMG shows the bundled list icon. Otherwise the image is fetched from
				// the URL into a view at least 60 by 60 pixels.
				if(item.IMG.equals("")){
					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.listicon));
				}else{
					ImageView iv=(ImageView)v.findViewById(R.id.listicon);
					iv.setMinimumWidth(60);
					iv.setMinimumHeight(60);
					Func.setViewImage(context,iv , item.IMG);
				}
				TextView title=(TextView)v.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(Html.fromHtml(item.Title));
				// Without a summary, the title reserves two lines of height instead.
				if(item.Summary==null||item.Summary.equals("")){
					title.setMinLines(2);
					v.findViewById(R.id.summary).setVisibility(View.GONE); 
				}else{
					TextView summary=(TextView)v.findViewById(R.id.summary);
					summary.setText(Html.fromHtml(item.Summary));
					summary.setVisibility(View.VISIBLE); 
				}
				if(item.AddDate==null||item.AddDate.equals("")){
					v.findViewById(R.id.adddate).setVisibility(View.GONE); 
				}else{
					TextView adddate=(TextView)v.findViewById(R.id.adddate);
					adddate.setText(Html.fromHtml(item.AddDate));
					adddate.setVisibility(View.VISIBLE); 
				}
				// Only non-default actions count toward the side button. More than one gives a
				// button that opens a chooser, exactly one gives a labeled button, and none hides
				// it. The default action is opened by tapping the row itself.
				int actionnumber=0;
				for(int i=0;i<item.ActionItems.size();i++){
					if(!item.ActionItems.get(i).DefaultAction){
						actionnumber+=1;
					}
				}
				Button actionbtn=(Button)v.findViewById(R.id.actionbtn);
				if(actionnumber>1){
					actionbtn.setVisibility(View.VISIBLE);
					actionbtn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							ActionHandle.GetActionDialog(CListActivity.this, item.ActionItems);
						}

					});
				}else if(actionnumber==1){
					for(int i=0;i<item.ActionItems.size();i++){
						if(!item.ActionItems.get(i).DefaultAction){
							actionbtn.setVisibility(View.VISIBLE);
							actionbtn.setText(item.ActionItems.get(i).ActionName);
							
							final Model.ActionItem action=item.ActionItems.get(i);
							actionbtn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									ActionHandle.GetOpenIntent(CListActivity.this, action);
									// After the action opens, an ActionID of 402, or UIControl 1
									// with ActionType 4, removes this item from citems and
									// installs a new adapter so the row disappears.
									if(action.ActionID==402||(action.UIControl==1&&action.ActionType==4)){
										citems.remove(item);
										listView.setAdapter(new CItemAdapter(context));
									}
								}

							});
							// Only the first non-default action is bound to the button.
							break;
						}
					}
				}else{
					actionbtn.setVisibility(View.GONE);
				}
			}else{
				// For typed items, UIControl 5 uses the large shop-style layout and UIControl 0
				// the small one. Other UIControl values or unhandled CTypes leave v unchanged, and
				// the v==convertView check below catches that case.
				if(UIControl==5){
					switch (item.cObject.CType) {
						case 1:
							final TaobaoViewHolder th;
							v = mInflater.inflate(R.layout.listitem_shop_b, null);
							th = new TaobaoViewHolder();
							th.listicon = (ImageView) v.findViewById(R.id.listicon);
							th.title=(TextView)v.findViewById(R.id.title);
							th.OriginalPrice=(TextView)v.findViewById(R.id.OriginalPrice);
							th.PromotionPrice=(TextView)v.findViewById(R.id.PromotionPrice);
							th.DealNumber=(TextView)v.findViewById(R.id.DealNumber);
							th.Source=(ImageView)v.findViewById(R.id.Source);
							th.tip=(ImageView)v.findViewById(R.id.tip);
							th.Status=(TextView)v.findViewById(R.id.Status);
							
							th.title.setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							
							((TextView)v.findViewById(R.id.temptext1)).setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							((TextView)v.findViewById(R.id.temptext2)).setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							
				            // A grayscale copy of the app icon is shown at once, then replaced by
				            // the picture fetched at 100dp square.
				            if(!item.cObject.taobao.Picture.equals("")){
					            int iconWidth=Func.dip2px(context, 100);
								th.listicon.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon32x32))));
								Func.setViewImage(context, th.listicon, Utility.GetImageShowURL(context, item.cObject.taobao.Picture,iconWidth,iconWidth));
							}
				            if(!item.cObject.taobao.Name.equals("")){
				            	th.title.setText(Html.fromHtml(item.cObject.taobao.Name));
							}
				            // The original price is shown struck through only when it is neither
				            // "0" nor empty. The promotion price is shown whenever it differs from
				            // "0".
				            if(!item.cObject.taobao.OriginalPrice.equals("0")&&!item.cObject.taobao.OriginalPrice.equals("")){
				            	th.OriginalPrice.setText("￥"+item.cObject.taobao.OriginalPrice);
				            	th.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
				            if(!item.cObject.taobao.PromotionPrice.equals("0")){
				            	th.PromotionPrice.setText("￥"+item.cObject.taobao.PromotionPrice+"元");
							}
							th.DealNumber.setText(""+item.cObject.taobao.DealNumber);
							// PromotionType 1 to 4 picks a colored tip drawable; any other nonzero
							// value leaves tipres at 0.
							if(item.cObject.taobao.PromotionType!=0){
								int tipres=0;
								switch (item.cObject.taobao.PromotionType) {
									case 1:
										tipres=R.drawable.tip_gray;
										break;
									case 2:
										tipres=R.drawable.tip_green;
										break;
									case 3:
										tipres=R.drawable.tip_red;
										break;
									case 4:
										tipres=R.drawable.tip_blue;
										break;
									default:
										break;
								}
								th.tip.setImageResource(tipres);
							}
							if(!item.cObject.taobao.Status.equals("")){
								th.Status.setText(item.cObject.taobao.Status);
							}
							if(!item.cObject.taobao.Source.equals("")){
				            	// Source is first looked up as a drawable name in this package.
				            	// getIdentifier returns 0 when no such resource exists, and in
				            	// that case the image is downloaded as a png.
				            	int ResID=CListActivity.this.getResources().getIdentifier(item.cObject.taobao.Source, "drawable", CListActivity.this.getPackageName());
				            	if(ResID==0){
					            	new Func.ImageDownTask(th.Source).execute(CListActivity.this,item.cObject.taobao.Source ,"png");
				            	}else{
				            		th.Source.setImageResource(ResID);
				            	}
							}
							v.setTag(th);
							break;
						case 2:
							
							break;
					}
				}else if(UIControl==0){
					switch (item.cObject.CType) {
					case 1:
							final TaobaoViewHolder th;
							v = mInflater.inflate(R.layout.listitem_shop_s, null);
							th = new TaobaoViewHolder();
							th.listicon = (ImageView) v.findViewById(R.id.listicon);
							th.title=(TextView)v.findViewById(R.id.title);
							th.OriginalPrice=(TextView)v.findViewById(R.id.OriginalPrice);
							th.PromotionPrice=(TextView)v.findViewById(R.id.PromotionPrice);
							th.DealNumber=(TextView)v.findViewById(R.id.DealNumber);
							
							th.title.setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							
							((TextView)v.findViewById(R.id.temptext1)).setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							((TextView)v.findViewById(R.id.temptext2)).setTextColor(v.getResources().getColor(R.color.listtitlecolor));
							
				            if(!item.cObject.taobao.Picture.equals("")){
					            // The small layout requests the picture at 50dp square instead of
					            // 100.
					            int iconWidth=Func.dip2px(context, 50);
								th.listicon.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon32x32))));
								Func.setViewImage(context, th.listicon, Utility.GetImageShowURL(context, item.cObject.taobao.Picture,iconWidth,iconWidth));
							}
				            if(!item.cObject.taobao.Name.equals("")){
				            	th.title.setText(Html.fromHtml(item.cObject.taobao.Name));
							}
				            if(!item.cObject.taobao.PromotionPrice.equals("0")){
				            	th.PromotionPrice.setText("￥"+item.cObject.taobao.PromotionPrice+"元");
				            }
				            if(!item.cObject.taobao.OriginalPrice.equals("0")&&!item.cObject.taobao.OriginalPrice.equals("")){
				            	// Unlike the large layout, the original price carries a text label
				            	// and a currency suffix.
				            	th.OriginalPrice.setText("原价："+item.cObject.taobao.OriginalPrice+"元");
				            	th.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				            }
				            th.DealNumber.setText(""+item.cObject.taobao.DealNumber);
				            v.setTag(th);
							break;
					case 2:
						
						break;
					case 3:
							// Forum-style rows exist only under UIControl 0.
							final ForumViewHolder fh;
							v = mInflater.inflate(R.layout.listitem_forum, null);
							fh = new ForumViewHolder();
							fh.listicon = (ImageView) v.findViewById(R.id.listicon);
							fh.title=(TextView)v.findViewById(R.id.title);
							fh.Creator=(TextView)v.findViewById(R.id.Creator);
							fh.CreateTime=(TextView)v.findViewById(R.id.CreateTime);
							fh.PageView=(TextView)v.findViewById(R.id.PageView);
							fh.ReplyNumber=(TextView)v.findViewById(R.id.ReplyNumber);
				            if(!item.cObject.forum.Picture.equals("")){
				            	int iconWidth=Func.dip2px(context, 100);
				            	fh.listicon.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon32x32))));
				            	Func.setViewImage(context, fh.listicon, Utility.GetImageShowURL(context, item.cObject.forum.Picture,iconWidth,iconWidth));
							}
				            if(!item.cObject.forum.Creator.equals("")){
				            	fh.Creator.setText(Html.fromHtml(item.cObject.forum.Creator));
				            	fh.Creator.setTextColor(v.getResources().getColor(R.color.listtitlecolor));
				            }
				            if(!item.cObject.forum.CreateTime.equals("")){
				            	fh.CreateTime.setText(item.cObject.forum.CreateTime);
				            	fh.CreateTime.setTextColor(v.getResources().getColor(R.color.listsummarycolor));
				            }
				            if(!item.cObject.forum.Title.equals("")){
				            	fh.title.setText(Html.fromHtml(item.cObject.forum.Title));
				            	fh.title.setTextColor(v.getResources().getColor(R.color.listsummarycolor));
				            }
				            fh.PageView.setText(""+item.cObject.forum.PageView);
				            fh.PageView.setTextColor(v.getResources().getColor(R.color.listsummarycolor));
				            fh.ReplyNumber.setText(""+item.cObject.forum.ReplyNumber);
				            fh.ReplyNumber.setTextColor(v.getResources().getColor(R.color.listsummarycolor));
				            
							v.setTag(fh);
							break;
							
					}
				}
				// v still equals convertView only if no branch above inflated a layout, which also
				// holds when both are null. In that case a plain row showing the item title is
				// used.
				if(v==convertView){
					v = mInflater.inflate(R.layout.listitem, null);
					((TextView)v.findViewById(R.id.title)).setText(Html.fromHtml(item.Title));
				}
			}
			
			// The "more" row is always re-inflated here. Its text and tap handler are bound only
			// while no load runs, so a tap cannot start a second concurrent load.
			if(item instanceof MoreCItem){
				v = mInflater.inflate(R.layout.listitem, null);
				if(!((CListActivity)context).loading){
					((ImageView)v.findViewById(R.id.listicon)).setImageResource(R.drawable.transparent);
					TextView title=(TextView)v.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(Html.fromHtml(item.Title));
					title.setMinLines(2);
					v.findViewById(R.id.summary).setVisibility(View.GONE);
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((CListActivity)context)._ClearList=false;
							v.findViewById(R.id.title).setVisibility(View.GONE); 
							v.findViewById(R.id.summary).setVisibility(View.GONE); 
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							((CListActivity)context).CurrentPage++;
							new Thread(((CListActivity)context).loadContent).start();
						}
						
					});
				}
			}else{
				// Regular rows get the pressed color on touch down and their alternating color on
				// any action other than move. Returning false lets the click listener still fire.
				v.setClickable(true);
				v.setOnTouchListener(new OnTouchListener() { 
					@Override
					public boolean onTouch(View touched, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor_press));
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

						}else {
							
							if(position%2==1){
								touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor1));
							}else{
								touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor2));
							}

						}
						return false;
					}
				});
				
				// Alternating background by position: odd rows use listcolor1 and even rows
				// listcolor2.
				if(position%2==1){
					v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
				}else{
					v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
				}
				v.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A row tap opens the first action flagged DefaultAction; with no such
						// action the tap does nothing.
						ActionItem action=null;
						if(item.ActionItems!=null&&item.ActionItems.size()>0){
							for(int i=0;i<item.ActionItems.size();i++){
								if(item.ActionItems.get(i).DefaultAction){
									action=item.ActionItems.get(i);
									break;
								}
							}
							if(action!=null){
								ActionHandle.GetOpenIntent(CListActivity.this, action);	
							}
						}
					}
					
    			});
			}
			
			return v;
		}
		
		private class TaobaoViewHolder{
			ImageView listicon;
			TextView title;
			TextView OriginalPrice;
			TextView PromotionPrice;
			TextView DealNumber;
			ImageView Source;
			ImageView tip;
			TextView Status;
		}
		private class ForumViewHolder{
			ImageView listicon;
			TextView title;
			TextView Creator;
			TextView CreateTime;
			TextView PageView;
			TextView ReplyNumber;
		}
	}
    
    /**
     * Binds litems as category rows with the listitem layout. Tapping a row drills into that
     * category by reloading page 1 with the item's ActionParam.
     */
    class LItemAdapter extends BaseAdapter{
		/**
		 * Holds the activity's litems list itself, like CItemAdapter does with citems.
		 */
		private ArrayList<LItem> mData = litems;
		private int mResource=R.layout.listitem;
		private LayoutInflater mInflater;
		private Context context;
		LItemAdapter(Context context){
			this.context=context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, mResource);
		}
		
		/**
		 * Reuses convertView when one is given, so bindView may receive a row still showing
		 * another item's state.
		 */
		private View createViewFromResource(int position, View convertView,
                ViewGroup parent, int resource) {
            View view;

            if (convertView == null) {
                view = mInflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            bindView(position, view);

            return view;
        }
		
		private void bindView(final int position, View v) {
			final LItem item = mData.get(position);
			// A null entry leaves the view exactly as it was passed in.
			if (item == null) {
                return;
            }
			
			if(position%2==1){
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
			}else{
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
			}
			
			v.setOnTouchListener(new OnTouchListener() { 
				@Override
				public boolean onTouch(View touched, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor_press));
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					}else {
						
						if(position%2==1){
							touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor1));
						}else{
							touched.setBackgroundColor(touched.getResources().getColor(R.color.listcolor2));
						}

					}
					return false;
				}
			});
			
			// The "more" row is bound only while no load runs, so a tap cannot overlap a running
			// load.
			if(item instanceof MoreLItem){
				if(!((CListActivity)context).loading){
					TextView title=(TextView)v.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(Html.fromHtml(item.CataName));
					title.setMinLines(2);
					v.findViewById(R.id.summary).setVisibility(View.GONE);
					v.findViewById(R.id.actionitems).setVisibility(View.GONE);
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							((CListActivity)context)._ClearList=false;
							v.findViewById(R.id.title).setVisibility(View.GONE); 
							v.findViewById(R.id.summary).setVisibility(View.GONE); 
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							// Uses the enclosing activity's fields directly, with the same effect
							// as the CItemAdapter version that goes through the context cast.
							CurrentPage++;
							new Thread(loadContent).start();
						}
						
					});
				}
			}else{
				v.setClickable(true);
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Drilling in resets to page 1, points ai at this category's parameter,
						// records that a back step exists and replaces the list with the loading
						// row.
						CurrentPage=1;
						ai.ActionParam=item.ActionParam;
						_HasBack=true;
						_ClearList=true;
						setLoadingHint();
						new Thread(loadContent).start();
					}
				});
				
				// Hides the spinner that a recycled "more" row may still be showing.
				v.findViewById(R.id.loading).setVisibility(View.GONE); 
				if(item.IMG.equals("")){
					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.listicon));
				}else{
					ImageView iv=(ImageView)v.findViewById(R.id.listicon);
					iv.setMinimumWidth(60);
					iv.setMinimumHeight(60);
					Func.setViewImage(context,iv , item.IMG);
				}
				TextView title=(TextView)v.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(Html.fromHtml(item.CataName));
				title.setMinLines(2);
				v.findViewById(R.id.summary).setVisibility(View.GONE);
				Button actionbtn=(Button)v.findViewById(R.id.actionbtn);
				// More than one action gives a ">>" button that opens a chooser, exactly one shows
				// its name, and none hides the button. Unlike CItemAdapter, DefaultAction entries
				// are counted here.
				if(item.ActionItems.size()>1){
					actionbtn.setVisibility(View.VISIBLE);
					actionbtn.setText(">>");
					actionbtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							ActionHandle.GetActionDialog(CListActivity.this, item.ActionItems);
						}

					});
				}else if(item.ActionItems.size()==1){
					actionbtn.setVisibility(View.VISIBLE);
					actionbtn.setText(item.ActionItems.get(0).ActionName);
					actionbtn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							ActionHandle.GetOpenIntent(CListActivity.this, item.ActionItems.get(0));
							// The same ActionID 402 or UIControl 1 with ActionType 4 rule removes
							// the item from litems and rebuilds the adapter.
							if(item.ActionItems.get(0).ActionID==402||(item.ActionItems.get(0).UIControl==1&&item.ActionItems.get(0).ActionType==4)){
								litems.remove(item);
								listView.setAdapter(new LItemAdapter(context));
							}
						}

					});
				}else{
					actionbtn.setVisibility(View.GONE);
				}
	    	}
		}
    }
    
    /**
     * Full refresh from page 1 with forceRefresh set, skipped while a load is running. Called from
     * the refresh popup entry and for result code 2.
     */
    private boolean ReloadAll(Context context){ 
		if(!((CListActivity)context).loading){
			forceRefresh=true;
			((CListActivity)context).CurrentPage=1;
			((CListActivity)context)._ClearList=true;
			((CListActivity)context).setLoadingHint();
			new Thread(((CListActivity)context).loadContent).start();
		}
		return false;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only REQUEST_ACTION results are handled. Code 2 reloads, 6 passes result 2 upward and
    	// finishes, 7 brings main to the front, 8 restarts main with CLEAR_TOP and RELOAD set, 1
    	// finishes, and any other code does nothing.
    	switch (requestCode) {
		case ActionHandle.REQUEST_ACTION:
			switch (resultCode) {
			case 2:
				ReloadAll(this);
				break;
			case 6:
				this.setResult(2);
				this.finish();			
				break;
			case 7:
				Intent it2=new Intent(CListActivity.this, main.class);
				it2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				CListActivity.this.startActivity(it2);
				break;
			case 8:
				Intent it3=new Intent(CListActivity.this, main.class);
				it3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it3.putExtra("RELOAD", true);
				CListActivity.this.startActivity(it3);
				break;
			case 1:
				finish();
				break;
			default:
				break;
			}
		default:
			return ;
		}
	}

}
