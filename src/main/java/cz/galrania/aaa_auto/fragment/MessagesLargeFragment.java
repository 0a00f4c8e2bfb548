package cz.galrania.aaa_auto.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.adapter.MessageAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.request.UserMessagesRequest;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserMessagesResponse;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Message;
import cz.galrania.aaa_auto.entity.TimeStampTake;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.ViewState;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the user's messages on the large layout. Pages of LAZY_LOADING_TAKE are appended as the
 * list is scrolled. When a message request fails, the rows cached in the local database are shown
 * instead.
 */
public class MessagesLargeFragment extends TaskFragment implements OnApiCallListener {

  private final int LAZY_LOADING_TAKE = 10;
  /**
   * A new page is requested once this many rows or fewer remain below the visible ones.
   */
  private final int LAZY_LOADING_OFFSET = 4;

  /**
   * True while a page request is in flight, so further scrolling does not send a second one.
   */
  private boolean mLazyLoading = false;

  private ViewState mViewState = null;
  private RequestManager mRequestManager = new RequestManager();

  private View mRootView;
  private MessageAdapter mAdapter;
  private ArrayList<Message> mMessages = new ArrayList<Message>();

  private TimeStampTake mParams;

  private View mFooterView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // retain this fragment
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    mRootView = inflater.inflate(R.layout.fragment_messages_large, container, false);
    setHasOptionsMenu(true);


    // The refresh button sits inside the no-connection include, so it is looked up within that
    // view.
    LinearLayout rlRefresh = (LinearLayout) mRootView.findViewById(R.id.incNoConnection)
        .findViewById(R.id.llRefresh);

    rlRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refresh();
      }
    });

    setViews();

    // The host must be MainLargeActivity or the cast throws. Without a loaded Lang the title comes
    // from the string resource.
    Lang lang = LangSingleton.getInstance().getLang();
    if (lang != null) {
      ((MainLargeActivity) getActivity()).getSupportActionBar().setTitle(lang.getMessagesTitle());
    } else {
      ((MainLargeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.my_aaa_messages));
    }
    return mRootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The instance is retained, so after the view is recreated the state and loaded messages are
    // still here. With content already shown, only the footer and loading flag are reset. A fresh
    // load runs only when nothing was requested yet or the state is OFFLINE.
    if (mViewState != null && mViewState != ViewState.OFFLINE) {
      if (mViewState == ViewState.CONTENT) {
        showLazyLoadingProgress(false);
      }
    } else if (mParams == null || mViewState == ViewState.OFFLINE) {
      getMessages();
    }
  }

  private void setViews() {
    // The adapter reads mMessages directly, so every change to that list must be followed by
    // notifyDataSetChanged.
    mAdapter = new MessageAdapter(getActivity(), mMessages);

    ListView lvMessages = (ListView) mRootView.findViewById(R.id.lvMessages);

    mFooterView = getActivity().getLayoutInflater()
        .inflate(R.layout.fragment_listing_footer, lvMessages, false);
    // On older platform versions ListView accepts a footer only if one was present when setAdapter
    // was called. Adding and removing it here lets showLazyLoadingProgress add the footer later.
    lvMessages.addFooterView(mFooterView);
    lvMessages.setAdapter(mAdapter);
    lvMessages.removeFooterView(mFooterView);

    lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {}

      @Override
      public void onScroll(AbsListView view, int firstVisible, int visible,
          int total) {

        // With total 10, first visible 3 and visible 4, 3 rows remain below, which is within 4, so
        // loading starts. total also counts the footer while it is shown.
        if (total - (firstVisible + visible) <= LAZY_LOADING_OFFSET) {
          // A size that is not a multiple of 10, such as 17, means the last page came back short,
          // so no more pages are asked for.
          if (mMessages.size() % LAZY_LOADING_TAKE == 0 && !mMessages.isEmpty() && !mLazyLoading) {
            lazyLoadData();
          }
        }
      }
    });
  }

  private void lazyLoadData() {
    showLazyLoadingProgress(true);
    // Skip grows one page per call (0, 10, 20). mParams is the object built in getMessages and is
    // changed in place.
    mParams.setSkip(mParams.getSkip() + LAZY_LOADING_TAKE);

    UserMessagesRequest request = new UserMessagesRequest(mParams);
    mRequestManager.executeRequest(request, this);
  }

  /**
   * Method used for showing/hiding lazy loading progress bar
   * 
   * @param enable - true for show, false for hide
   */
  private void showLazyLoadingProgress(boolean enable) {
    if (enable) {
      mLazyLoading = true;
      ListView listView = (ListView) mRootView.findViewById(R.id.lvMessages);
      listView.addFooterView(mFooterView);
    } else {
      ListView listView = (ListView) mRootView.findViewById(R.id.lvMessages);
      listView.removeFooterView(mFooterView);
      mLazyLoading = false;
    }
  }

  /**
   * Re-executes the failed requests
   */
  private void refresh() {
    // Each queued failed request is removed from the queue and sent again. With an empty queue
    // only the progress indicator appears.
    setActionBarProgress(true);
    while (!mFailedRequest.isEmpty()) {
      mRequestManager.executeRequest(mFailedRequest.poll(), this);
    }
  }

  /**
   * Method used to start loading message list
   */
  @SuppressLint("SimpleDateFormat")
  private void getMessages() {
    Preferences settings = new Preferences(getActivity());
    String timeStamp = settings.getTimeStamp();

    // The stored time stamp is the one saved by the previous load. On the first load the current
    // time is used.
    if (timeStamp == null) {
      // The trailing Z is a literal character; the time is formatted in the device's default time
      // zone.
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      Calendar now = Calendar.getInstance();
      timeStamp = dateFormatter.format(new Date(now.getTimeInMillis()));
    }

    mParams = new TimeStampTake(0, LAZY_LOADING_TAKE, timeStamp);
    UserMessagesRequest request = new UserMessagesRequest(mParams);
    mRequestManager.executeRequest(request, this);

    // The new time stamp is stored right after the request is sent, whether or not that request
    // later succeeds.
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    Calendar now = Calendar.getInstance();
    timeStamp = dateFormatter.format(new Date(now.getTimeInMillis()));
    settings.setTimeStamp(timeStamp);
  }

  /**
   * Helper method used to switch from loading view to content view
   */
  private void showItems() {
    LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
    ListView lvMessages = (ListView) mRootView.findViewById(R.id.lvMessages);
    llLoading.setVisibility(View.GONE);
    // hide no connection view
    RobotoTextView tvNoMessages = (RobotoTextView) mRootView.findViewById(R.id.tvNoMessages);
    View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
    incNoConnection.setVisibility(View.GONE);

    Lang lang = LangSingleton.getInstance().getLang();
    if (lang != null) {
      tvNoMessages.setText(lang.getNoMessagesText());
    }
    
    if (mMessages.isEmpty()) {
      lvMessages.setVisibility(View.GONE);
      tvNoMessages.setVisibility(View.VISIBLE);
    } else {
      lvMessages.setVisibility(View.VISIBLE);
      tvNoMessages.setVisibility(View.GONE);
    }
  }

  /**
   * Shows or hides the indeterminate progress in the action bar
   * 
   * @param visible
   */
  private void setActionBarProgress(boolean visible) {
      if (visible) {
        ((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
      } else {
        ((MainLargeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
      }

  }

  /**
   * Method used for switching between loader view and no connection view
   */
  private void showNoConnection() {
    LinearLayout llLoading = (LinearLayout) mRootView.findViewById(R.id.llLoading);
    ListView lvMessages = (ListView) mRootView.findViewById(R.id.lvMessages);
    llLoading.setVisibility(View.GONE);
    lvMessages.setVisibility(View.GONE);
    View incNoConnection = mRootView.findViewById(R.id.incNoConnection);
    incNoConnection.setVisibility(View.VISIBLE);
  }

  /**
   * Method used to create action bar menu options
   * 
   * @param menu - parent
   * @param menuInflater - inflater
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    if (menu != null) {
      menu.clear();
    }

    super.onCreateOptionsMenu(menu, menuInflater);
  }

  /**
   * Method used to handle action bar actions button clicks
   * 
   * @param menuItem
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    menuItem.getItemId();
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Method from OnApiCallListener. Used to handle server responses.
   * 
   * @param call
   * @param status
   * @param response
   */
  @Override
  public void onApiCallRespond(final ApiCall call, ResponseStatus status, final Response response) {
    runTaskCallback(new Runnable() {
      public void run() {
        // Only message responses change the list, and each page is appended to the messages
        // already shown.
        if (call.getRequest().getClass().equals(UserMessagesRequest.class)) {
          if (response.isError()) {
            showErrorDialog();
            if (mMessages.isEmpty()) {
              loadMessages();
            } else {
              mParams.setSkip(mParams.getSkip() - LAZY_LOADING_TAKE);
              showLazyLoadingProgress(false);
            }
          } else {
            UserMessagesResponse resp = (UserMessagesResponse) response;
            mMessages.addAll(resp.getMessages().getMessages());
            // The cache is replaced by every message loaded so far, newest first.
            saveMessages(mMessages);
            showItems();
            mAdapter.notifyDataSetChanged();
            // This also clears mLazyLoading, which lets the next scroll request another page.
            showLazyLoadingProgress(false);
            mViewState = ViewState.CONTENT;
          }
        }
        // hide progressbar and remove request from the queue
        setActionBarProgress(false);
        mRequestManager.finishRequest(call);
      }
    });
  }

  private void saveMessages(ArrayList<Message> messages) {
    Iterator<Message> it = messages.iterator();

    // The delete and the inserts commit together. If a save throws, the transaction ends unmarked
    // and the previous cache stays.
    ActiveAndroid.beginTransaction();
    try {
      if (messages.isEmpty() || messages.get(0).getId() == null) {
        new Delete().from(Message.class).execute();
      }

      while (it.hasNext()) {
        Message message = it.next();
        message.save();
      }

      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }


  }

  /**
   * Method from OnApiCallListener. Used to handle failed requests.
   * 
   * @param call
   * @param status
   * @param parseFail
   */
  @Override
  public void onApiCallFail(final ApiCall call, ResponseStatus status,
      boolean parseFail) {
    runTaskCallback(new Runnable() {
      public void run() {
        // hide progressbar and remove request from the queue
        setActionBarProgress(false);

        if (call.getRequest().getClass().equals(UserMessagesRequest.class)) {
          // A failed first page falls back to the cached messages. A failed later page keeps the
          // rows shown, and no further page is asked for. Any other failed request shows the
          // error dialog.
          if (mMessages.isEmpty()) {
            loadMessages();
          } else {
            ((ListView) mRootView.findViewById(R.id.lvMessages)).removeFooterView(mFooterView);
          }
        } else {
          showErrorDialog();
        }
        mRequestManager.finishRequest(call);
      }
    });
  }

  private void loadMessages() {
    // With an empty cache, showItems shows the no-messages text.
    List<Message> messages = new Select().from(Message.class).execute();
    mMessages.addAll(messages);
    showItems();
    mAdapter.notifyDataSetChanged();
    showLazyLoadingProgress(false);
    mViewState = ViewState.CONTENT;
  }

  @Override
  public void onDestroy() {
    // Because the instance is retained, this runs only when the fragment is finally removed, not
    // on a configuration change.
    super.onDestroy();

    // cancel all requests
    mRequestManager.cancelAllRequests();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Hides the action bar progress so it does not stay visible after this screen stops.
    setActionBarProgress(false);
  }
}
