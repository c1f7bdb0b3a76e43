/*
 * Shows one information model as an editor, with a tree of the model's items on the left, a view
 * panel for the selected item on the right and a validation control panel below. selectionChanged
 * takes the newly selected item and picks, or creates and caches, the view panel for its type. It
 * swaps that panel into the split pane and records the item in a browsing history, which drives
 * the back, up and forth actions. The component also listens to its model, passing modifications
 * to the owning ModelEditorPanel and mapping validation states onto a file-validity indicator. A
 * shared null instance, built without a model, serves as a placeholder with a blank item view.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelListener;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.IndicatorProxy;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileDescriptorEvent;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.UserActionProxy;
import de.prineza.yas.module.PresentationComponent;
import de.prineza.yas.module.Representation;
import de.prineza.yas.viewport.BrowsingHistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

class ModelEditorComponent
    extends PresentationComponent
    implements InformationModelListener
{
  /**
   * The model file format/version is unknown.
   */
  public static final int FILE_TYPE_UNKNOWN = 0;
  /**
   * An Umbrello UML 1.3 XML metadata interchange (XMI) v1.2 file.
   */
  public static final int FILE_TYPE_UMBRELLO_UML_1_3_XMI_1_2 = 0x01;
  /**
   * An Poseidon 8.0 UML 2.0 XML metadata interchange (XMI) v2.0 file.
   */
  public static final int FILE_TYPE_POSEIDON_8_0_UML_2_0_XMI_2_0 = 0x02;

  /**
   * Created on the first getNullInstance call and shared by every later caller; it has no
   * services, model or file descriptor.
   */
  private static ModelEditorComponent s_null_instance = null;

  private MainServiceProvider m_main_services;
  private Properties m_program_settings;

  private ModelEditorPanel m_model_editor_panel;

  private BrowsingHistory m_history;

  private JSplitPane m_splitpane;
  private ModelTreeView m_overview;
  private JScrollPane m_overview_scrollpane;
  private ValidationControlPanel m_validation_control_panel;
  private FileDescriptor m_fd;
  private InformationModel m_info_model;

  /**
   * View panels keyed by item type. Key 0 holds the blank panel, and keys 66 to 71 all point to
   * one ClassViewPanel, so each panel is built once and reused for later items of its type.
   */
  private Map<Integer,ItemViewPanel> m_item_view_panel_cache;
  /**
   * The panel currently shown on the right of the split pane; selectionChanged calls
   * syncBackChanges on it before switching or reloading.
   */
  private ItemViewPanel m_item_view_panel;

  /**
   * Stored so that every panel becoming current, and the tree, can be given the same edit mode.
   */
  private boolean m_editable;
  private boolean m_validation_status_icon_enabled;
  /**
   * True only while highlightValidationError changes the tree selection, so that selectionChanged
   * skips selectModelItem on the validation control panel.
   */
  private boolean m_validationControlPanelNotificationDisabled;
  private IndicatorProxy m_file_validity_indicator;

  private UserActionProxy m_navigate_back_action;
  private UserActionProxy m_navigate_up_action;
  private UserActionProxy m_navigate_forth_action;


  static ModelEditorComponent getNullInstance()
  {
    if (s_null_instance == null)
      s_null_instance = new ModelEditorComponent();

    return s_null_instance;
  }


  /**
   * Builds the placeholder used when no model is open: it has no tree, registers no listener, and
   * does not call init, so only the null panel layout is set up.
   */
  private ModelEditorComponent()
  {
    m_item_view_panel_cache = new HashMap<Integer,ItemViewPanel>();
    m_item_view_panel = null;
    m_editable = false;

    m_validation_status_icon_enabled = false;

    m_main_services = null;
    m_model_editor_panel = null;
    m_fd = null;
    m_info_model = null;

    m_validationControlPanelNotificationDisabled = false;
    m_navigate_back_action = null;
    m_navigate_up_action = null;
    m_navigate_forth_action = null;

    initNullPanel();
  }

  /**
   * Order matters here: m_program_settings must be set before init, which reads it; the panels
   * used just after initPanel are created by it; and the final state push needs the indicator that
   * init created.
   */
  ModelEditorComponent(
    MainServiceProvider main_services,
    ModelEditorPanel model_editor_panel,
    FileDescriptor fd,
    InformationModel info_model)
  {
    m_item_view_panel_cache = new HashMap<Integer,ItemViewPanel>();
    m_item_view_panel = null;
    m_editable = false;

    m_validation_status_icon_enabled = false;

    m_main_services = main_services;
    m_model_editor_panel = model_editor_panel;
    m_fd = fd;
    m_info_model = info_model;

    m_info_model.addInformationModelListener(this);

    m_program_settings = m_main_services.getProgramSettings();

    m_validationControlPanelNotificationDisabled = false;

    init();
    initPanel();

    m_validation_control_panel.setModel(m_info_model);
    m_overview.setSelectedModelItem(m_info_model);

    byte status = m_info_model.getValidationState();
    // A model modified since its last validation counts as unchecked.
    if (m_info_model.isModifiedSinceLastValidation() == true)
      status = 0;
    // For a modified model the status is 0, which falls to the default branch, so the indicator
    // shows CONTENT_VALIDITY_UNKNOWN.
    modelValidationStateChanged(status);
  }


  /**
   * Creates the navigation actions and the history that selectionChanged uses. The status icon is
   * enabled only when the setting is exactly "true"; a missing value or a value such as "TRUE"
   * leaves it off.
   */
  private void init()
  {
    m_navigate_back_action = createActionProxy("NAVIGATE_BACK");
    m_navigate_up_action = createActionProxy("NAVIGATE_UP");
    m_navigate_forth_action = createActionProxy("NAVIGATE_FORTH");

    initBrowsingHistory();


    String show_icon =
      m_program_settings.getProperty("ShowValidationStatusIcon");
    if ((show_icon != null) && (show_icon.equals("true") == true))
      m_validation_status_icon_enabled = true;

    m_file_validity_indicator = createIndicatorProxy("FILE_VALIDITY");
    // Initial value only; the constructor replaces it with the model's actual state.
    m_file_validity_indicator.setCurrentState("CONTENT_VALIDITY_UNKNOWN");
  }

  /**
   * Reads the history size limit and falls back to 50 when the property is missing or not an
   * integer. Negative values are clamped to 0, and the result is written back so the setting
   * always holds a usable number. For example, "-5" becomes 0 and "abc" becomes 50.
   */
  private void initBrowsingHistory()
  {
    int limit = 50;

    // parseInt throws NumberFormatException for null and for non-numeric text, and catching
    // RuntimeException covers both cases.
    try {  limit = Integer.parseInt(
      m_program_settings.getProperty("ModelEditorHistorySizeLimit")); }
    catch (RuntimeException e)
    {
      // Suppress; use the default limit of 50.
    }

    if (limit < 0)  limit = 0;

    m_program_settings.setProperty("ModelEditorHistorySizeLimit",
      ""+limit);

    m_history = new BrowsingHistory(limit, false);
  }


  @Override
  public Representation getRepresentation()
  {
    return m_info_model;
  }

  public InformationModel getModel()
  {
    return m_info_model;
  }


  public FileDescriptor getFileDescriptor()
  {
    return m_fd;
  }


  boolean isValidationStatusIconEnabled()
  {
    return m_validation_status_icon_enabled;
  }


  /**
   * Uses the same split pane and validation panel layout as initPanel, but puts a fixed label
   * where the model tree would be; the blank panel is not cached.
   */
  private void initNullPanel()
  {
    JPanel null_panel = new JPanel();
    null_panel.add(new JLabel("No model opened"));
    null_panel.setMinimumSize(new Dimension(200, 40));

    m_item_view_panel = new BlankItemViewPanel();

    m_validation_control_panel = new ValidationControlPanel(
      m_main_services,
      this);

    setLayout(new BorderLayout());
    m_splitpane = new JSplitPane(
      JSplitPane.HORIZONTAL_SPLIT,
      true,
      null_panel,
      m_item_view_panel);
    add(BorderLayout.CENTER, m_splitpane);
    add(BorderLayout.SOUTH, m_validation_control_panel);
  }

  /**
   * The blank panel is cached under key 0, which selectionChanged uses for a null item and as the
   * fallback for types that have no panel of their own.
   */
  private void initPanel()
  {
    m_overview = new ModelTreeView(
      m_main_services,
      this,
      m_info_model);
    m_overview_scrollpane = new JScrollPane(m_overview);

    m_item_view_panel = new BlankItemViewPanel();
    m_item_view_panel_cache.put(
      0,
      m_item_view_panel);

    m_validation_control_panel = new ValidationControlPanel(
      m_main_services,
      this);

    setLayout(new BorderLayout());
    m_splitpane = new JSplitPane(
      JSplitPane.HORIZONTAL_SPLIT,
      true,
      m_overview_scrollpane,
      m_item_view_panel);
    add(BorderLayout.CENTER, m_splitpane);
    add(BorderLayout.SOUTH, m_validation_control_panel);
  }


  /**
   * After choosing the panel it loads the item into it, informs the validation panel, records the
   * item in the history and updates the three navigation actions.
   */
  void selectionChanged(ModelItem model_item)
  {
    // Item type 0 selects the blank item view panel.
    int item_type = (model_item == null)
      ? 0
      : model_item.getItemType();


    ItemViewPanel item_view_panel =
      m_item_view_panel_cache.get(item_type);

    if (item_view_panel == null)
    {
      switch(item_type)
      {
        case 32: // type definition
          item_view_panel = new TypeDefViewPanel(
            m_main_services.getMain(), this);
          break;
        case 3: // enumeration type
          item_view_panel = new EnumerationTypeViewPanel(
            m_main_services.getMain(), this);
          break;
        case 7: // string-selection type
          item_view_panel = new StringSelectionTypeViewPanel(
            m_main_services.getMain(), this);
          break;

        case 46: // date string value generator
          item_view_panel = new DateStringValueGeneratorViewPanel(
            m_main_services.getMain(), this);
          break;
        case 47: // integer value generator
          item_view_panel = new IntegerValueGeneratorViewPanel(
            m_main_services.getMain(), this);
          break;

        case 48: // constant
        case 49: // attribute
          item_view_panel = new AttributeViewPanel(
            m_main_services.getMain(), this, item_type);
          break;

        case 64: // model
          item_view_panel = new InformationModelViewPanel(
            m_main_services.getMain(), this);
          break;
        case 65: // namespace
          item_view_panel = new NamespaceViewPanel(
            m_main_services.getMain(), this);
          break;

        // All class kinds share one class view panel.
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
          item_view_panel = new ClassViewPanel(
            m_main_services.getMain(), this);
          // Registering the single panel under all six class kinds means a later selection of any
          // of them finds it in the cache.
          m_item_view_panel_cache.put(
            66,
            item_view_panel);
          m_item_view_panel_cache.put(
            67,
            item_view_panel);
          m_item_view_panel_cache.put(
            68,
            item_view_panel);
          m_item_view_panel_cache.put(
            69,
            item_view_panel);
          m_item_view_panel_cache.put(
            70,
            item_view_panel);
          m_item_view_panel_cache.put(
            71,
            item_view_panel);
          break;
      }

      // Types that have no case leave the panel null and fall back to the blank panel without
      // caching. For example, type 50 misses the cache, finds no case and shows key 0's panel, and
      // the same lookup repeats on every later selection.
      if (item_view_panel != null)
      {
        m_item_view_panel_cache.put(item_type, item_view_panel);
      }
      else
      {
        item_view_panel =m_item_view_panel_cache.get(
          0);
      }
    }

    // Lets the outgoing panel write back its edits before it is hidden or given another item.
    if (m_item_view_panel != null)
      m_item_view_panel.syncBackChanges();

    item_view_panel.setEditable(m_editable);

    if (m_item_view_panel != item_view_panel)
    {
      // The divider position is saved and restored so that swapping the right component keeps the
      // left pane's width.
      int divider_location = m_splitpane.getDividerLocation();
      m_splitpane.setRightComponent(item_view_panel);
      m_splitpane.revalidate();
      m_splitpane.repaint();
      m_splitpane.setDividerLocation(divider_location);
      m_item_view_panel = item_view_panel;
    }

    m_item_view_panel.setModelItem(model_item);

    if (m_validationControlPanelNotificationDisabled == false)
      m_validation_control_panel.selectModelItem(model_item);

    // During navigateBack and navigateForth this call runs while the history is set not to accept
    // new entries.
    m_history.add(model_item);

    if (m_history.isEmpty() == false)
    {
      // Back is disabled at the first entry and forth at the last.
      m_navigate_back_action.setEnabled(! m_history.isFirst());
      m_navigate_forth_action.setEnabled(! m_history.isLast());
    }

    // Up is enabled only when the item has a logical owner to move to.
    m_navigate_up_action.setEnabled(
      (model_item != null) &&
      (model_item.getLogicalItemOwner() != null));
  }


  /**
   * Passes a focus code chosen by panel class: 6 for the model panel, 1 for the other listed
   * panels, and -1 for any other class.
   */
  void showMainPane()
  {
    m_item_view_panel.showMainPane();

    int focus_status = -1;

    if (m_item_view_panel instanceof EnumerationTypeViewPanel)
      focus_status = 1;
    else if (m_item_view_panel instanceof StringSelectionTypeViewPanel)
      focus_status = 1;
    else if (m_item_view_panel instanceof TypeDefViewPanel)
      focus_status = 1;
    else if (m_item_view_panel instanceof DateStringValueGeneratorViewPanel)
      focus_status = 1;
    else if (m_item_view_panel instanceof IntegerValueGeneratorViewPanel)
      focus_status = 1;

    else if (m_item_view_panel instanceof InformationModelViewPanel)
      focus_status = 6;
    else if (m_item_view_panel instanceof NamespaceViewPanel)
      focus_status = 1;

    else if (m_item_view_panel instanceof AttributeViewPanel)
      focus_status = 1;
    else if (m_item_view_panel instanceof ClassViewPanel)
      focus_status = 1;

    m_item_view_panel.setFocus(focus_status);
  }


  /**
   * The tree is null in the placeholder instance, hence the check; panels that become current
   * later receive the stored flag in selectionChanged.
   */
  @Override
  public void setEditable(boolean status)
  {
    m_editable = status;

    if (m_item_view_panel != null)
      m_item_view_panel.setEditable(m_editable);

    if (m_overview != null)
      m_overview.setEditable(m_editable);
  }




  @Override
  public void modelNameChanged(InformationModel model)
  {
    // Suppress notification.
  }


  @Override
  public void modelItemNameChanged(NamedModelItem model_item)
  {
    // Suppress notification.
  }


  @Override
  public void modelItemTypeChanged(NamedModelItem model_item)
  {
    // Suppress notification.
  }


  /**
   * The owning panel is null in the placeholder instance.
   */
  @Override
  public void modelModified()
  {
    if (m_model_editor_panel != null) {
      m_model_editor_panel.setModified();
    }
  }


  /**
   * States 1 and 2 give CONTENT_INVALID and 3 gives CONTENT_VALID; any other value, including the
   * 0 the constructor uses for a modified model, gives CONTENT_VALIDITY_UNKNOWN.
   */
  @Override
  public void modelValidationStateChanged(byte status)
  {
    switch (status)
    {
      case 1:
      case 2:
        m_file_validity_indicator.setCurrentState(
          "CONTENT_INVALID");
        break;
      case 3:
        m_file_validity_indicator.setCurrentState(
          "CONTENT_VALID");
        break;
      default:
        m_file_validity_indicator.setCurrentState(
          "CONTENT_VALIDITY_UNKNOWN");
        break;
    }
  }


  /**
   * navigateUp, navigateBack and navigateForth all change the selection through this method.
   */
  public void selectModelItem(ModelItem model_item)
  {
    m_overview.setSelectedModelItem(model_item);
  }


  /**
   * Highlights the given validation error.
   * <p>
   * The model item the error belongs to is selected and its item view panel
   * is displayed.
   * @param validation_error
   * the validation error to be highlighted if <code>null</code>
   * a validation error in the currently selected model item is highlighted.
   */
  public void highlightValidationError(ValidationError validation_error)
  {
    ModelItem model_item = m_item_view_panel.getModelItem();
    if (validation_error != null) {
      model_item = validation_error.getModelItem();
    }

    if (model_item != null)
    {
      // Keep the selection from being passed back to the validation
      // control panel.
      m_validationControlPanelNotificationDisabled = true;
      m_overview.setSelectedModelItem(model_item, false);
      m_validationControlPanelNotificationDisabled = false;
      // m_item_view_panel is read again after the tree selection change, so it may now be the
      // panel for the error's item rather than the one read at the start.
      m_item_view_panel.highlightValidationError(validation_error);
    }
  }


  public void updateCurrentItemViewPanel()
  {
    if (m_item_view_panel != null)
      m_item_view_panel.updatePanel();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void fileDescriptorChanged(
    FileDescriptorEvent fdevent)
  {
    // After the superclass has handled the event, the indicator is disabled while the descriptor
    // has dependent files and enabled otherwise.
    super.fileDescriptorChanged(fdevent);

    FileDescriptor fd = fdevent.getFileDescriptor();
    // 4096: the dependent files of the descriptor have changed.
    if (fdevent.isFlaggedAnyOf(4096) == true)
    {
      boolean yim_temp_or_contains_temp_imports = fd.hasDependentFiles();
      m_file_validity_indicator.setEnabled((yim_temp_or_contains_temp_imports == false));
    }
  }


  /**
   * Does nothing on an empty history or at the first entry. It steps back, removing entries whose
   * items are no longer alive, and selects the first live one. New entries are blocked during this
   * step, and the finally block reopens the history even if the selection throws.
   */
  @Override
  public void navigateBack()
  {
    if ((m_history.isEmpty() == true) || (m_history.isFirst() == true))
      return;

    try
    {
      m_history.acceptNewEntries(false);

      ModelItem obj = (ModelItem)m_history.back();
      while ((obj != null) && (obj.isAlive() == false))
        obj = (ModelItem)m_history.removeCurrentAndBack();

      if (obj != null)
        selectModelItem(obj);
    }
    finally {  m_history.acceptNewEntries(true);  }
  }

  @Override
  public void navigateUp()
  {
    ModelItem model_item = m_item_view_panel.getModelItem();
    ModelItem parent_model_item = model_item.getLogicalItemOwner();
    selectModelItem(parent_model_item);

    // Note: On each selectModelItem method here the history is added to
    // as the navigation is interpreted as a new action.
  }

  /**
   * Mirrors navigateBack, stepping toward later entries and removing dead items as it moves
   * forward.
   */
  @Override
  public void navigateForth()
  {
    if ((m_history.isEmpty() == true) || (m_history.isLast() == true))
      return;

    try
    {
      m_history.acceptNewEntries(false);

      ModelItem obj = (ModelItem)m_history.forth();
      while ((obj != null) && (obj.isAlive() == false))
        obj = (ModelItem)m_history.removeCurrentAndForth();

      if (obj != null)
        selectModelItem(obj);
    }
    finally {  m_history.acceptNewEntries(true);  }
  }


  @Override
  public String toString()
  {
    // The placeholder has no descriptor and prints as ModelEditorComponent[null].
    return "ModelEditorComponent[" +
      ((m_fd == null)  ?  "null"  :  m_fd.getCanonicalPath()) +
      "]";
  }
}
