/*
 * Shows the latest community articles in a paged list, filtered by a search term, the member's
 * excluded keywords and the saved writer choice. It adds a dropdown of ranked search terms and an
 * optional timed auto-reload. Every reload goes through load, which resets the page and lastSeq
 * and asks for page 0. Load-more asks for the next page through list, whose callback drops replies
 * for a page that is no longer current. The search term is static, so it outlives this fragment
 * and is written back into the box when the view is rebuilt; onResume consumes one-shot flags left
 * in MainActivity, and onPause stops the timer and the speech engine.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.adapter.NewsLatestSearchRankingAdapter;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.item.ArticleSearchRankingItem;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Locale;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommLatestListFragment extends Fragment implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	Context context;

	View noData;
	ProgressBar progressBar;

	View view;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	EditText searchNameEdit;
	RecyclerView searchRecyclerView;
	LinearLayoutManager searchLayoutManager;
	NewsLatestSearchRankingAdapter searchListAdapter;
	ArticleListAdapter listAdapter;
	FloatingActionButton fab;

	private CountDownTimer countDownTimer;
	/**
	 * Multiplies the interval to give the timer's total length, so it sets how many ticks run, not
	 * milliseconds.
	 */
	private final static int MILLISINFUTURE_COUNT = 1000;
	/**
	 * Static, so the last value read from preferences is shared across instances; startPlay
	 * overwrites it.
	 */
	private static int COUNT_DOWN_INTERVAL_MIN = 1; // 자동 조회간격(분)

	int currentPage = 0;
	/**
	 * Seq of the first article in the last page-0 reply. It is sent with later pages, and load
	 * resets it to 0 before page 0 is asked for.
	 */
	int lastSeq = 0;
	static String search = "";
	/**
	 * True while the auto-reload timer runs; it decides what a fab tap does.
	 */
	boolean isPlay = false;

	searchHandler handler = new searchHandler();

	TextToSpeech tts;

	public static CommLatestListFragment newInstance() {
		return new CommLatestListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Taken here so that setView and setTts have a context when they run.
		context = getActivity();
		return inflater.inflate(R.layout.fragment_comm_latest_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.view = view;

		setView(view);
		setTts();
	}

	private void setTts() {
		// The engine is usable only after onInit, where Korean is set unless init reported ERROR.
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.ERROR) {
					tts.setLanguage(Locale.KOREAN);
				} else {
					MyToast.s(context, "음성 TTS에 문제가 생겼습니다.");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// A seq above 0 marks a like change made on another screen. It is applied to the matching
		// item once, then cleared so a later resume does not apply it again.
		if(MainActivity.ARTICLE_LIKE_SEQ > 0) {
			listAdapter.updateLike(MainActivity.ARTICLE_LIKE_SEQ, MainActivity.ARTICLE_IS_LIKE);
			MainActivity.ARTICLE_LIKE_SEQ = 0;
			MainActivity.ARTICLE_IS_LIKE = false;
		}

		// The writer choice changed, so the list reloads from page 0; list reads the new choice
		// from PrefLib.
		if(MainActivity.IS_CHANGED_COMM_WRITER) {
			MainActivity.IS_CHANGED_COMM_WRITER = false;
			load();
		}

		// Runs on every resume, so the dropdown terms are fetched again each time the tab returns.
		listSearchRanking();

		MyLog.d("================ newslatestfragment onresume");
	}

	@Override
	public void onPause() {
		// Stops the timer here so it does not keep reloading while the fragment is not in front.
		if(isPlay) stopPlay();
		// Released on every pause, and tts stays null until onViewCreated builds a new one.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}

		MyLog.d("================ newslatestfragment onPause");
		super.onPause();
	}

	private void stopTimer() {
		// cancel throws when no timer was ever built; the exception is caught so stopTimer works
		// from any state, and the field is cleared either way.
		try {
			countDownTimer.cancel();
		} catch (Exception e) { }

		countDownTimer = null;
	}

	/**
	 * Only builds the timer and stores it in the field; startPlay starts it.
	 */
	public void countDownTimer() {
		// With an interval of 1 minute, the total is 1 × 1000 × 60000 = 60,000,000 ms and the tick
		// comes every 60,000 ms. That gives about 1000 reloads, one per minute, before onFinish.
		// The arithmetic is long, so long intervals do not overflow.
		this.countDownTimer = new CountDownTimer(COUNT_DOWN_INTERVAL_MIN * MILLISINFUTURE_COUNT * 60000L, COUNT_DOWN_INTERVAL_MIN * 60000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick restarts from page 0, which drops any later pages loaded by scrolling.
				load();
				MyToast.s(context,	"자동 조회를 시작합니다.");
			}

			@Override
			public void onFinish() {
				MyToast.s(context, "자동 조회를 종료합니다.");
				// Puts the fab back in the stopped state, as stopPlay does, with no cancel needed
				// because the timer has already ended.
				isPlay = false;
				fab.setImageResource(R.drawable.ic_play);
			}
		};
	}

	public void setView(View view) {
		noData = view.findViewById(R.id.noData);
		progressBar = view.findViewById(R.id.progressBar);

		view.findViewById(R.id.toolbarKeyword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoLib.getInstance().goActivity(context, CommKeywordRegisterActivity.class);
			}
		});

		view.findViewById(R.id.toolbarSelector).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoLib.getInstance().goActivity(context, CommWriterSelectorActivity.class);
			}
		});

		view.findViewById(R.id.toolbarToday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoLib.getInstance().goActivity(context, CommTodayActivity.class);
			}
		});

		view.findViewById(R.id.toolbarMyList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoLib.getInstance().goActivity(context, CommMyListActivity.class);
			}
		});

        searchRecyclerView = view.findViewById(R.id.searchList);
        searchLayoutManager = new GridLayoutManager(context, 1);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());

        searchListAdapter = new NewsLatestSearchRankingAdapter(context, R.layout.item_news_search_ranking, new ArrayList<ArticleSearchRankingItem>(), handler);
        searchRecyclerView.setAdapter(searchListAdapter);

        searchNameEdit = view.findViewById(R.id.searchName);
        // Restores the static term when the view is rebuilt, so the first load below still filters
        // by it.
        if(!StringUtils.isBlank(search)) searchNameEdit.setText(search);
		searchNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The dropdown opens on focus only if ranking terms have arrived; losing focus
				// always hides it.
				if(hasFocus) {
					if(searchListAdapter.getItemCount() > 0) searchRecyclerView.setVisibility(View.VISIBLE);
				} else {
					searchRecyclerView.setVisibility(View.GONE);
				}
			}
		});
		view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With both the field and the box empty, search keeps the term empty and reloads
				// with no search filter.
				search = "";
				searchNameEdit.setText("");
				search();
			}
		});
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returns true for every action, so the keyboard's other actions are consumed as
                // well.
                return true;
            }
        });
        searchNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The adapter is kept when the fragment instance outlives its view, so its items carry
		// over to the new RecyclerView.
		if(listAdapter == null) listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        recyclerView.setAdapter(listAdapter);

		// Fetches page 0 with whatever term was restored above.
		load();

        final RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull spinner closes after 1 s no matter how long the request takes;
                // progressBar tracks the request itself.
                refreshLayout.finishRefresh(1000);
				load();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);

                // More pages are asked for only once at least 20 items are shown. With 12 items
                // nothing is requested; with 20, currentPage goes from 0 to 1 and page 1 is
                // requested.
                if(listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    list(currentPage);
                }
            }
        });
	}

	private void search() {
        // The trimmed box text becomes the shared term before load, and list reads it from there.
        search = searchNameEdit.getText().toString().trim();
		searchNameEdit.clearFocus();
		EtcLib.getInstance().hideKeyboard(getActivity());
		load();
	}

	private void load() {
		currentPage = 0;
		lastSeq = 0;
		list(currentPage);
	}

	private void list(int currentPage) {
		progressBar.setVisibility(View.VISIBLE);
		MyLog.d("======================= search " + search);
		MyLog.d("======================= currentPage " + currentPage);

		RemoteService service = ServiceGenerator.createService(RemoteService.class);
		// Excluded keywords and the writer choice are read on each request, so changes take effect
		// on the next load with no other call.
		String exceptKeyword = MainActivity.getMemberItem().keywordExcept;
		String myWriter = new PrefLib(context).getMyCommWriter();
		MyLog.d("======================= myWriter " + myWriter);
		Call<ArrayList<ArticleItem>> call = service.listCommLatest(MainActivity.DEVICE_ID, search, "", exceptKeyword, myWriter, lastSeq, currentPage);
		call.enqueue(new Callback<ArrayList<ArticleItem>>() {
			@Override
			public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
				// A page asked for before the list started over is no longer wanted.
				if (currentPage != CommLatestListFragment.this.currentPage) return;
				ArrayList<ArticleItem> items = response.body();
				// An empty body counts the same as a failure. On a later page the items already shown
				// stay and that page is asked for again next time.
				if (response.isSuccessful() && items != null && items.size() > 0) {
					noData.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);

					// Page 0 replaces the list and scrolls to the top; any later page is appended.
					if(currentPage == 0) {
						listAdapter.clear();
						listAdapter.setItemList(items);
						layoutManager.smoothScrollToPosition(recyclerView, null, 0);

						// The first item's seq becomes lastSeq for the pages that follow.
						lastSeq = items.get(0).seq;
					} else {
						listAdapter.addItemList(items);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					// An empty or unsuccessful page 0 clears the list and shows the no-data view.
					if(currentPage == 0) {
						listAdapter.clear();

						noData.setVisibility(View.VISIBLE);
					} else {
						// CommLatestListFragment.this names the field, because currentPage here is
						// the method parameter.
						CommLatestListFragment.this.currentPage--;
					}
				}
			}

			@Override
			public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
				// Shows the no-data view only over an empty list; a failed later page is asked for again.
				if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				// Only the page still current is undone. A failed page 0 stays at 0, and a failure
				// for an outdated page changes nothing.
				if (currentPage > 0 && currentPage == CommLatestListFragment.this.currentPage) CommLatestListFragment.this.currentPage--;

				MyLog.d(TAG, "listNewsLatest 인터넷 연결을 확인해주세요!");
				MyLog.d(TAG, t.toString());
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fab:
				// The fab toggles between starting and stopping the auto-reload.
				if(isPlay) stopPlay();
				else startPlay();
				break;
			case R.id.fabSpeak:
				GoLib.getInstance().goActivity(context, NewsLatestReadingActivity.class);
				break;
		}
	}

	private void stopPlay() {
		isPlay = false;
		fab.setImageResource(R.drawable.ic_play);
		// Cancelling the timer stops any further onTick reloads.
		stopTimer();
		MyToast.s(context, "자동 조회를 취소합니다.");
	}

	private void startPlay() {
		isPlay = true;
		fab.setImageResource(R.drawable.ic_stop);
		// Read on each start, since Settings may change it while this tab is kept.
		COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();
		// Builds a new timer with the interval just read, so each start uses the current setting.
		countDownTimer();
		countDownTimer.start();
		MyToast.s(context, COUNT_DOWN_INTERVAL_MIN + "분 마다 자동으로 조회합니다.");
	}

	private void setSearchList(ArrayList<ArticleSearchRankingItem> searchList) {
		searchListAdapter.setItemList(searchList);
	}

	private void listSearchRanking() {
		RemoteService service = ServiceGenerator.createService(RemoteService.class);
		Call<ArrayList<ArticleSearchRankingItem>> call = service.listCommSearchRanking(MainActivity.DEVICE_ID);
		call.enqueue(new Callback<ArrayList<ArticleSearchRankingItem>>() {
			@Override
			public void onResponse(Call<ArrayList<ArticleSearchRankingItem>> call, Response<ArrayList<ArticleSearchRankingItem>> response) {
				ArrayList<ArticleSearchRankingItem> items = response.body();
				// The dropdown terms are replaced only on a successful, non-empty reply; otherwise
				// the earlier terms stay.
				if (response.isSuccessful() && items.size() > 0) {
					setSearchList(items);
				}
			}

			@Override
			public void onFailure(Call<ArrayList<ArticleSearchRankingItem>> call, Throwable t) {
				MyLog.d(TAG, "listNewsLatestSearchRanking 인터넷 연결을 확인해주세요!");
				MyLog.d(TAG, t.toString());
			}
		});
	}

	// 채택 검색어
	class searchHandler extends Handler {
		public searchHandler() { }

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a String, the term picked in the dropdown. It becomes the search
			// term, the dropdown closes and the list reloads from page 0.
			search = (String) msg.obj;
			searchNameEdit.setText(search);
			searchRecyclerView.setVisibility(View.GONE);
			load();
		}
	}
}
