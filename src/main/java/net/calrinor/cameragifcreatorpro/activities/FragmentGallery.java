package net.calrinor.cameragifcreatorpro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.CameraGifCreator;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;
import net.calrinor.cameragifcreatorpro.util.CacheCleaner;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;
import net.calrinor.cameragifcreatorpro.util.ImageCacheParams;
import net.calrinor.cameragifcreatorpro.task.GifCreatorTask;
import net.calrinor.cameragifcreatorpro.task.ResultListener;

public class FragmentGallery extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ResultListener {

  File currentDir;
  private File parentDir;
  private File gifFile;
  /* layout views */
  private TextView emptyFolderView;
  private TextView pathView;
  GridView gridView;
  private int thumbnailSize;
  private int thumbnailSpacing;
  ArrayList<String> imagePaths;
  ActionMode actionMode;
  AppSettings settings;
  ArrayList<String> selectedPaths;
  int selectedCount = 0;
  // Newly created GIF to show once its folder has been listed
  File pendingGif;
  // First visible grid position of the folder we moved away from
  int savedScroll = 0;
  // Current page is an actual file that should be displayed when page is
  // loaded
  boolean navigatingToFile = false;
  // Background task started by a long press on a folder
  private LoadImagesTask folderTask;
  // Background task listing the current folder
  private FileListLoadTask loadTask;
  // Thumbnail manager and cache
  CacheCleaner thumbnailLoader;
  // Whether the current folder is empty
  boolean emptyVisible;
  // Adapter to listing after background task is run
  ImageGridAdapter adapter;
  // List of image file extensions to filter files
  final String[] imageExtensions = new String[]{"jpg", "png", "gif",
          "bmp"};
  FileFilter imageFilter = new GalleryDirectoryFilter(this);
  FileFilter fileFilter = new GalleryFileFilter(this);
  AlertDialog dialog;

  /* Makes a breadcrumb element bold, larger, black and clickable */
  private void styleCrumb(final SpannableString spannableString, int start,
                          int end, final File target) {
    // SPAN_INCLUSIVE_INCLUSIVE is used for every span, so all four styles cover the same range.
    spannableString.setSpan(new PathClickSpan(this, target), start, end,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
            start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new RelativeSizeSpan(1.1f), start, end,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start,
            end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
  }

  /**
   * Select or deselect a view. Tracks selection of the view in selectedPaths
   * so that if the adapter gets updated/scrolled the proper view will be
   * selected/deselected. While items are selected, an ActionMode is
   * shown to perform actions on selection.
   *
   * @param holder View holder to be selected/deselected
   */
  private void toggleSelection(ViewHolder holder) {
    // If current view is not in selectedPaths list, add it, if current
    // view is in selectedPaths, remove
    final String holderPath = holder.file.getAbsolutePath();
    // selectedPaths keeps a slot for every item ever selected: deselecting puts null in the item's
    // slot, so later items keep their positions and badge numbers. A new selection fills the first
    // null slot before appending, and its badge shows slot index + 1.
    int index;
    if (!selectedPaths.contains(holderPath)) {
      selectedCount++;
      index = -1;
      for (Object path : selectedPaths) {
        if (path == null) {
          index = selectedPaths.indexOf(path);
          break;
        }
      }
      // No null slot means the list has no gaps, so after appending, the list size equals
      // selectedCount and the badge number matches the item's position.
      if (index < 0) {
        selectedPaths.add(holderPath);
        holder.counterView.setText(String.valueOf(selectedCount));
      } else {
        // Replace null objects with actual selected paths
        selectedPaths.remove(index); // Remove null value
        selectedPaths.add(index, holderPath); // Insert current holder path
        holder.counterView.setText(String.valueOf(index + 1));
      }
      holder.counterView.setVisibility(View.VISIBLE);
    } else {
      // The null is inserted at the same index so later items do not shift. clearSelection is the
      // only place that drops these nulls.
      index = selectedPaths.indexOf(holderPath);
      selectedPaths.remove(holderPath);
      selectedPaths.add(index, null);
      holder.counterView.setText("0");
      holder.counterView.setVisibility(View.GONE);
      selectedCount--;
    }
    // Start the ActionMode if it is not showing yet
    if (actionMode == null) {
      actionMode = ((AppCompatActivity) getActivity())
              .startSupportActionMode(new GalleryActionModeCallback(this));
    } else {
      // If we have no selected items, close ActionMode
      if (selectedCount < 1)
        actionMode.finish();
    }
  }

  /* Opens the detail GIF view */
  @SuppressLint("NewApi")
  private void openGif(final ViewHolder holder, final View v) {
    final Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
    // The whole folder list is passed, and the position extra holds the clicked file's path, not
    // an index.
    intent.putStringArrayListExtra("extra_image", imagePaths);
    intent.putExtra("extra_image_pos", holder.file.getAbsolutePath());
    // Scale-up animation only where the platform supports it
    if (FormatUtils.hasJellyBean()) {
      final ActivityOptions options = ActivityOptions
              .makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
      getActivity().startActivity(intent, options.toBundle());
    } else {
      startActivity(intent);
    }
  }

  /*
   * Builds breadcrumb from path inserting " / " between elements of the path
   */
  private String buildBreadcrumb(String path) {
    String output;
    // An empty path yields just " ".
    if (path.length() < 1) {
      output = " " + path;
    } else {
      final StringBuilder builder = new StringBuilder();
      // This assumes the path starts with "/". For example, "/storage/emulated/0" becomes " /
      // storage / emulated / 0", and "/" becomes " / ".
      int index1 = 1;
      int index2 = path.indexOf("/", 1);
      // Gets every junction to have a breadcrumb
      while (index2 != -1) {
        builder.append(" / " + path.substring(index1, index2));
        index1 = index2 + 1;
        index2 = path.indexOf("/", index1);
      }
      // Gets the last element of a path (which does not have more "/")
      builder.append(" / " + path.substring(index1));
      output = builder.toString();
    }
    return output;
  }

  /*
   * When user clicks a directory, the previous path is stored and the actual
   * is removed to clean up the necessary page to open currently selected
   * directory.
   */
  void navigateTo(File targetDirectory) {
    // A target that does not exist is ignored without any message.
    if (targetDirectory.exists()) {
      boolean navigatingUp = false;
      // This is an identity comparison, so only the parentDir object itself (as passed by goUp)
      // counts as going up. A new File with the same path takes the navigating-down branch and
      // becomes a child of currentDir.
      if (targetDirectory == parentDir) {
        // We are navigating up to parentDir
        currentDir = parentDir;
        if (currentDir.getParentFile() != null) {
          // We are navigating up to a directory that has a parent
          parentDir = currentDir.getParentFile();
          navigatingUp = true;
        } else {
          // We are navigating up to file system root
          parentDir = null;
          navigatingUp = true;
        }
      } else {
        // We are navigating down to targetDirectory.
        // Save grid position of the directory we are moving away from
        savedScroll = gridView.getFirstVisiblePosition();
        // Set current page as parent and target as current
        parentDir = currentDir;
        currentDir = targetDirectory;
      }
      settings.setFolder(targetDirectory.getAbsolutePath());
      // Cancel current background task (if any is running)
      if (loadTask != null
              && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
        loadTask.cancel(true);
      }
      // Start loading image paths in targetDirectory
      loadTask = new FileListLoadTask(this);
      // The flag tells the listing task whether this was an upward move.
      loadTask.execute(navigatingUp);
    }
  }

  /*
   * True if the parent of the given file is the file system root
   */
  private boolean isTopLevelDir(File pathToCheck) {
    // This is true for "/storage" and false for "/" (no parent) and "/storage/emulated".
    return (pathToCheck.getParentFile() != null)
            && (pathToCheck.getParentFile().getParentFile() == null);
  }

  /*
   * Gets image width and spacing between images and calculates how many
   * columns should be shown
   */
  final void updateColumns() {
    // Integer division truncates. For example, width 1080 with size 200 and spacing 16 gives
    // 1080 / 216 = 5 columns, and a row height of 1080 / 5 - 16 = 200.
    final int columns = gridView.getWidth() / (thumbnailSize + thumbnailSpacing);
    // Before layout the grid width is 0, which gives 0 columns. Skipping that case avoids dividing
    // by zero.
    if (columns > 0) {
      final int rowHeight = (gridView.getWidth() / columns) - thumbnailSpacing;
      adapter.setNumColumns(columns);
      adapter.setRowHeight(rowHeight);
    }
  }

  /*
   * Shows or hides view if current folder is empty, depending on current
   * empty state
   */
  final void updateEmptyView() {
    if (emptyVisible) {
      emptyFolderView.setVisibility(View.VISIBLE);
    } else {
      emptyFolderView.setVisibility(View.GONE);
    }
  }

  /*
   * Shows the path of the current folder as a clickable breadcrumb
   */
  final void updatePathBar() {
    String pathTitle;
    SpannableString spannableString;
    int spanStart;
    int spanEnd;
    // currentDir can still be null if onCreate found a saved folder that is no longer valid; the
    // system root directory is then used.
    if (currentDir == null) {
      currentDir = new File(Environment.getRootDirectory().getAbsolutePath());
    }
    pathTitle = "/ " + getString(R.string.root)
            + buildBreadcrumb(currentDir.getAbsolutePath());
    spannableString = new SpannableString(pathTitle);
    File next = new File(currentDir.getAbsolutePath());
    // Search backwards from the end of the breadcrumb string
    int searchFrom = pathTitle.length();
    // The current folder itself gets no span, but every ancestor does, up to and including the
    // top-level folder. For example, /storage/emulated/0 styles "emulated" and "storage", then
    // stops because /storage is top-level.
    while (next.getParentFile() != null && !isTopLevelDir(next)) {
      // Loop through breadcrumb elements and build span objects to
      // create
      // clickable spans
      next = next.getParentFile();
      // The search runs backwards with an upper bound that shrinks by each name's length. A name
      // repeated in the path therefore matches its right-most occurrence left of the bound. The +
      // 3 allows for the " / " separators.
      spanStart = pathTitle.lastIndexOf(next.getName(), searchFrom + 3);
      spanEnd = spanStart + next.getName().length();
      styleCrumb(spannableString, spanStart, spanEnd, next);
      searchFrom -= next.getName().length();
    }
    // Build and style root element
    spanStart = 2;
    spanEnd = spanStart + getString(R.string.root).length();
    styleCrumb(spannableString, spanStart, spanEnd, new File("/"));
    // If topBar is in layout, set path and turn on navigation
    if (pathView != null) {
      pathView.setText(spannableString, TextView.BufferType.SPANNABLE);
      pathView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /* Helper method to check if more than one item is selected */
  private boolean hasMultipleSelected() {
    int selectionCount = 0;
    for (Object path : selectedPaths) {
      if (path != null) {
        selectionCount++;
      }
      if (selectionCount > 1) {
        return true;
      }
    }
    return false;
  }

  /* Helper method to check if there is any item selected */
  private boolean hasSelection() {
    for (Object path : selectedPaths) {
      if (path != null) {
        return true;
      }
    }
    return false;
  }

  /*
   * Creates an output file for storing new GIF and returns a reference to
   * that file
   */
  private File createOutputFile() {
    File fileToUse, picturesPath;
    // Get picture folder
    picturesPath = new File(
            Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "CameraGifCreator");
    File externalStorage = null;
    if (Environment.getExternalStorageState().contentEquals(
            Environment.MEDIA_MOUNTED)) {
      externalStorage = new File(Environment.getExternalStorageDirectory(),
              Environment.DIRECTORY_PICTURES);
      externalStorage = new File(externalStorage, "CameraGifCreator");
    }
    // mkdirs returns false for a folder that already exists, so existence is checked first. The
    // external Pictures/CameraGifCreator folder is preferred, and the public pictures folder is
    // the fallback.
    if (externalStorage == null || !externalStorage.exists()) {
      if (externalStorage == null || !externalStorage.mkdirs()) {
        if (!picturesPath.exists()) {
          if (!picturesPath.mkdirs()) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.fail_to_create_directory)
                    .setPositiveButton(android.R.string.ok,
                            new DialogDismissListener(this))
                    .show();
            // Callers must handle null: here no folder could be created and a dialog has been
            // shown.
            return null;
          } else {
            externalStorage = picturesPath;
          }
        } else {
          externalStorage = picturesPath;
        }
      }
    }
    // The name has one-second resolution, so two exports in the same second get the same file
    // name.
    final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    final String dateNow = dateFormatter.format(new Date());
    fileToUse = new File(externalStorage.getPath() + File.separator + "GIF_"
            + dateNow + ".gif");
    return fileToUse;
  }

  @Override
  public void onGifCreated(final File result) {
    // Nothing happens if the task reports a file that was not written.
    if (result.exists()) {
      // The GIF has been generated! Let's finish the actionmode
      // and navigate to its directory
      if (actionMode != null) {
        actionMode.finish();
      }
      // Mark the new GIF to be shown once its folder is listed
      navigatingToFile = true;
      pendingGif = result;
      navigateTo(result.getParentFile());
    }
  }

  protected void reloadFolder(final String order) {
    // The folder is reloaded without changing currentDir or parentDir, and the listing is not
    // treated as an upward move.
    settings.setOrder(order);
    // Cancel current background task (if any is running)
    if (loadTask != null
            && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
    }
    // Start loading image paths in targetDirectory
    loadTask = new FileListLoadTask(this);
    loadTask.execute(false);
  }

  public boolean goUp() {
    // Returns false at the file system root or before any folder is set, so the caller can handle
    // back itself.
    if (currentDir == null || parentDir == null) {
      return false;
    } else {
      navigateTo(parentDir);
      return true;
    }
  }

  public void goToDcim() {
    // Get gallery folder
    final File dcimPath = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    if (dcimPath.exists() && dcimPath.isDirectory()) {
      navigateTo(dcimPath);
    } else {
      if (getActivity() != null) {
        Toast.makeText(getActivity(),
                R.string.default_camera_pictures_folder_not_found,
                Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void goToPictures() {
    // Get picture folder
    final File picturesPath = new File(
            Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "CameraGifCreator");
    File externalStorage = null;
    if (Environment.getExternalStorageState().contentEquals(
            Environment.MEDIA_MOUNTED)) {
      externalStorage = new File(Environment.getExternalStorageDirectory(),
              Environment.DIRECTORY_PICTURES);
      externalStorage = new File(externalStorage, "CameraGifCreator");
    }
    // Same folder choice as createOutputFile, but a failure here returns without any message.
    if (externalStorage == null || !externalStorage.exists()) {
      if (externalStorage == null || !externalStorage.mkdirs()) {
        if (!picturesPath.exists()) {
          if (!picturesPath.mkdirs()) {
            return;
          } else {
            externalStorage = picturesPath;
          }
        } else {
          externalStorage = picturesPath;
        }
      }
    }
    navigateTo(externalStorage);
  }

  protected void exportGif() {
    // At least two non-null selections are needed before an output file is created.
    if (hasMultipleSelected()) {
      final File output = createOutputFile();
      if (output != null) {
        // Only when an output file could be created, we
        // create the GIF and launch it
        final ArrayList<String> paths = new ArrayList<String>();
        // Nulls are skipped, but list order is kept, so the task gets the paths in slot order, not
        // in the order they were clicked.
        for (String path : selectedPaths) {
          if (path != null) {
            paths.add(path);
          }
        }
        // Build the GIF in a background task
        new GifCreatorTask(getActivity(), paths, output, this, settings)
                .execute(true);
      }
    } else {
      Toast.makeText(getActivity(), R.string.msg_gallery_new_gif,
              Toast.LENGTH_SHORT).show();
    }
  }

  protected void confirmDelete() {
    if (hasSelection()) {
      dialog = new AlertDialog.Builder(getActivity())
              .setTitle(
                      String.format(getString(R.string.delete_images),
                              selectedCount))
              .setMessage(R.string.are_you_sure_)
              .setPositiveButton(android.R.string.ok,
                      new DismissAndRefreshListener(this))
              .setNegativeButton(android.R.string.cancel,
                      new DismissDialogListener(this)).show();
    } else {
      Toast.makeText(getActivity(), R.string.msg_gallery_delete,
              Toast.LENGTH_SHORT).show();
    }
  }

  protected void deleteSelected() {
    new DeleteImagesTask(this).execute(new Void[0]);
  }

  protected void clearSelection() {
    if (selectedPaths != null && !selectedPaths.isEmpty()) {
      selectedPaths.clear();
      selectedCount = 0;
      adapter.notifyDataSetChanged();
      if (actionMode != null) {
        actionMode.finish();
      }
    }
  }

  protected void shareSelected() {
    final ArrayList<Uri> uris = new ArrayList<Uri>();
    for (String selection : selectedPaths) {
      if (selection != null) {
        uris.add(Uri.fromFile(new File(selection)));
      }
    }
    if (!uris.isEmpty()) {
      final Intent intent = new Intent();
      if (uris.size() > 1) {
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      } else {
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
      }
      intent.setType("image/*");
      startActivity(Intent.createChooser(intent,
              getResources().getText(R.string.send_to)));
    } else {
      Toast.makeText(getActivity(),
              R.string.select_images_to_share, Toast.LENGTH_SHORT)
              .show();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    // The flag applies to the whole activity window, not only to this fragment.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onAttach(activity);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Initialize options menu for fragment
    setHasOptionsMenu(true);
    settings = ((CameraGifCreator) getActivity().getApplication()).getSettings();
    // A GIF passed by the launching intent decides the starting folder
    final String gifPath = getActivity().getIntent().getStringExtra("gifpath");
    if (gifPath != null) {
      gifFile = new File(gifPath);
    }
    // Folder where user was last time is being used by default
    final String savedPath = settings.getFolder();
    // A saved path that is no longer a valid directory leaves currentDir null.
    if (savedPath != null) {
      final File savedPathDir = new File(savedPath);
      if (savedPathDir.exists() && savedPathDir.isDirectory()
              && !savedPathDir.equals(Environment.getRootDirectory())) {
        currentDir = savedPathDir;
        parentDir = savedPathDir.getParentFile();
      }
    } else {
      // If no cached page is saved, try to use external storage as
      // default
      if (Environment.getExternalStorageState().contentEquals(
              Environment.MEDIA_MOUNTED)) {
        currentDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        parentDir = currentDir.getParentFile();
      } else {
        // On error, use root folder.
        currentDir = new File(Environment.getRootDirectory()
                .getAbsolutePath());
        parentDir = null;
      }
    }
    // If the intent passed an existing GIF, open its containing dir
    if (gifFile != null && gifFile.exists()) {
      currentDir = gifFile.getParentFile();
      parentDir = currentDir.getParentFile();
    }
    // Get the width of an image in gridView
    thumbnailSize = getResources().getDimensionPixelSize(
            R.dimen.image_thumbnail_size);
    // Get the margin applied around each image
    thumbnailSpacing = getResources().getDimensionPixelSize(
            R.dimen.image_thumbnail_spacing);
    // List folders and images in current page
    loadTask = new FileListLoadTask(this);
    loadTask.execute(false);
    // Thumbnail loader and its cache
    final ImageCacheParams cacheParams = new ImageCacheParams(
            getActivity(), "thumbnails");
    cacheParams.setMemoryCacheFraction(0.25f);
    thumbnailLoader = new CacheCleaner(getActivity(), thumbnailSize);
    thumbnailLoader.setLoadingImage(R.drawable.empty_photo);
    thumbnailLoader.addImageCache(getActivity()
            .getSupportFragmentManager(), cacheParams);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_gallery, container,
            false);
    // Initialize views
    gridView = (GridView) view.findViewById(R.id.gridview);
    gridView.setDrawSelectorOnTop(true);
    emptyFolderView = (TextView) view.findViewById(R.id.empty_folder);
    pathView = (TextView) view.findViewById(R.id.tv_explorer);
    selectedPaths = new ArrayList<String>();
    updatePathBar();
    // Attach listeners to GridView
    gridView.setOnItemClickListener(this);
    gridView.setOnItemLongClickListener(this);
    // Enable smooth scrollbar
    gridView.setSmoothScrollbarEnabled(true);
    // Listen to scroll stop/start of view
    gridView.setOnScrollListener(new GalleryScrollListener(this));
    // After GridView is created, the number of columns it can have is
    // calculated
    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GalleryLayoutListener(this));
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stop the thumbnail loader and release its cache
    thumbnailLoader.setExitTasksEarly(true);
    thumbnailLoader.flushCache();
    thumbnailLoader.closeCache();
    // Request garbage collection
    System.gc();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    final ViewHolder holder = (ViewHolder) view.getTag();
    if (holder.file.isDirectory()) {
      // Clicked on a folder, list it
      navigateTo(holder.file);
    } else {
      // Clicked on a GIF file, show it
      if (holder.file.getName().toLowerCase(Locale.getDefault()).endsWith("gif")) {
        // A GIF opens on tap only while the selection list is empty. Otherwise the tap changes the
        // selection.
        if (selectedPaths.isEmpty()) {
          openGif(holder, view);
        } else {
          toggleSelection(holder);
        }
      } else {
        // Select or deselect the image
        toggleSelection(holder);
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position,
                                 long id) {
    final ViewHolder holder = (ViewHolder) view.getTag();
    // Long press works the other way round from tap: GIFs are selected, and other images are
    // opened.
    if (!holder.file.isDirectory()) {
      // Long-pressed a file: GIFs get selected, other images are shown
      if (holder.file.getName().toLowerCase(Locale.getDefault()).endsWith("gif")) {
        toggleSelection(holder);
      } else {
        // Display file clicked in full-screen
        openGif(holder, view);
      }
    } else {
      // Long-pressed a folder
      // Cancel previous background task (if any is running)
      if (folderTask != null
              && folderTask.getStatus() != AsyncTask.Status.FINISHED) {
        folderTask.cancel(true);
      }
      folderTask = new LoadImagesTask(this);
      folderTask.execute(holder.file);
    }
    // Returning true consumes the long press, so onItemClick does not fire for the same touch.
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Let the thumbnail loader go on working
    thumbnailLoader.setPaused(false);
    // Stop pending background tasks (if any)
    if (loadTask != null
            && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
    }
    if (folderTask != null
            && folderTask.getStatus() != AsyncTask.Status.FINISHED) {
      folderTask.cancel(true);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Reenable image loading
    thumbnailLoader.setExitTasksEarly(false);
  }

}
