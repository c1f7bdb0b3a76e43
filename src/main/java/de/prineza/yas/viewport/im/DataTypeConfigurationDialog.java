package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamedType;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.db.im.visitors.ModelItemCollector;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for configuring and editing DataType object for a given Attribute or TypeDef.
 */
public class DataTypeConfigurationDialog extends JDialog implements ActionListener {

   // options/actions
   public static final byte OPTION_APPLY = 0x1;
   public static final byte OPTION_CANCEL = 0x2;
   
   // references
   private boolean m_editable = false; // true if dialog contents can be changed
   private MainServiceProvider m_main_services; // reference to main services
   private NamedTypeProvider m_data_type_owner; // Attribute/TypeDef to which DataType belongs to
   private DataType m_type; // type to be configured
   SortedSet<String> m_type_name_options = null;
   private TypeConfigurationPanel m_type_configuration_panel; // panel for configuring type
   private JButton m_apply_button;
   private JButton m_reset_button;
   private JButton m_cancel_button;
   private byte m_option; // selected option
   JPanel m_inner_panel;
   private ValidationDetailControlPanel m_validation_control_panel;
   private ValidationError m_highlighted_validation_error;
   private ValidationStateIconProvider m_validation_state_icon_provider;

   /**
    * Constructor. Creates a new TypeConfiguration dialog.
    * This dialog serves as container for a TypeConfigurationPanel
    * @param main_services   reference to main services
    * @param parent_frame  parent frame of dialog (set as parent)
    * @param data_type_owner reference to attribute or type def which DataType objects have to be configured
    * @param editable  if false, dialog is readonly, else can be used
    * for modification of Model.
    * @param validation_state_icons flag passed on to the ValidationStateIconProvider
    */
   public DataTypeConfigurationDialog(    MainServiceProvider main_services, 
      Frame parent_frame, NamedTypeProvider data_type_owner, boolean editable, boolean validation_state_icons) {
      // Modal: setVisible(true) in the constructor blocks until Apply or Cancel hides the dialog,
      // so getOption() and constructDataType() are only meaningful once the constructor returns.
      super(parent_frame, "Configure data type", true); // modal dialog
      m_editable = editable;
      m_main_services = main_services;
      m_validation_state_icon_provider = new ValidationStateIconProvider(m_main_services, validation_state_icons);
      // With a null owner no GUI is built and the dialog is never shown; m_option stays 0, which
      // is neither OPTION_APPLY nor OPTION_CANCEL, so constructDataType() returns null.
      if (data_type_owner != null) {
         m_data_type_owner = data_type_owner;
         init();
         setSize(800, 600);
         setVisible(true);
      }
   }
   
   /**
    * Provides the main service provider interface.
    * @return some reference to main services
    */
   public MainServiceProvider getMainServiceProvider() {
      return(m_main_services);
   }
   
   /**
    * Retrieves information whether the dialog content can be edited.
    * @return true if editable, else false
    */
   boolean isEditable() {
      return(m_editable);
   }
   
   /**
    * Creates or retrieves an alphabetically ordered list of options of names of 
    * named types that exist in the Model of the edited Attribute or TypeDef object.
    * Each option has the form "local name (full name)". The result is cached.
    * @return sorted list (set) of names
    */
   SortedSet<String> getGlobalTypeNameOptions() {
      // Cached on first call and never rebuilt, so named types added to the model while the dialog
      // is open do not appear; a null owner or model caches an empty set.
      if (m_type_name_options != null) {
         return(m_type_name_options);
      }
      m_type_name_options = new TreeSet<>();
      if (m_data_type_owner == null) {
         return(m_type_name_options);
      }
      InformationModel model = m_data_type_owner.getModel();
      if (model == null) {
         return(m_type_name_options);
      }
      // model item kinds to collect
      Vector<Integer> types = new Vector<>();
      // The kinds to collect are given as plain integer codes; they must match the codes
      // ModelItemCollector compares against, so change them only together with those.
      types.add(Integer.valueOf(66));
      types.add(Integer.valueOf(71));
      types.add(Integer.valueOf(32));
      ModelItemCollector collector = new ModelItemCollector(null, types);
      model.executeVisitor(collector);
      // Unchecked double cast through the raw Set; it holds only while every collected item is a
      // NamedType, otherwise the loop fails with a ClassCastException.
      Set<NamedType> named_type_set = (Set<NamedType>) (Set) collector.getModelItems();
      for (NamedType type : named_type_set) {
         StringBuilder option = new StringBuilder();
         String local_name = type.getLocalName();
         // Items without a local name are skipped; an empty full name still yields an option, e.g.
         // "Foo ()", while full name "a.Foo" yields "Foo (a.Foo)". The TreeSet drops duplicate
         // strings and sorts by String order, which is case-sensitive.
         if ((local_name != null) && (!local_name.isEmpty())) {
            option.append(local_name).append(" (");
            String full_name = type.getFullName();
            if ((full_name != null) && (!full_name.isEmpty())) {
               option.append(full_name);
            }
            option.append(")");
            m_type_name_options.add(option.toString());
         }
      }
      return(m_type_name_options);
   }
   
   /**
    * Retrieves sorted names of all named ModelItems below the given root
    * whose kinds are listed as parameters.
    * @param model_item model object to use as root for collection - null for global
    * @param types_available list of model object types restricting the
    *       kinds of items to take into account
    * @param candidate_is_filter flag passed on to the ModelItemCollector
    * @return sorted names ("local name (full name)") of the matching ModelItems
    */
   SortedSet<String> getMatchingTypeNameOptions(ModelItem model_item,
                                                Set<Integer> types_available, 
                                                boolean candidate_is_filter) {
      // Unlike getGlobalTypeNameOptions, this builds a fresh set on each call and is not cached.
      SortedSet<String> type_name_options = new TreeSet<>();
      // A null root falls back to the whole model of the owner; with no owner or model the result
      // is empty.
      if (model_item == null) {
         if (m_data_type_owner == null) {
            return(type_name_options);
         }
         model_item = m_data_type_owner.getModel();
         if (model_item == null) {
            return(type_name_options);
         }
      }
      
      // let information model filter candidates
      ModelItemCollector collector = new ModelItemCollector(null, types_available, candidate_is_filter);
      model_item.executeVisitor(collector);
      Set<ModelItem> model_item_set = collector.getModelItems();
      
      // create list of option strings
      for (ModelItem mi : model_item_set) {
         // The collector may return unnamed items; they have no name to show and are skipped.
         if (!(mi instanceof NamedModelItem)) {
            continue;
         }
         NamedModelItem nmi = (NamedModelItem) mi;
         StringBuilder mi_string = new StringBuilder();
         String local_name = nmi.getLocalName();
         if ((local_name != null) && (!local_name.isEmpty())) {
            mi_string.append(local_name).append(" (");
            String full_name = nmi.getFullName();
            if ((full_name != null) && (!full_name.isEmpty())) {
               mi_string.append(full_name);
            }
            mi_string.append(")");
            type_name_options.add(mi_string.toString());
         }
      }
      return(type_name_options);  
   }
   
   /**
    * Creates GUI dialog.
    */
   private void init() {
      // initialize inner panel (contains configuration panel and buttons)
      m_inner_panel = new JPanel();
      m_inner_panel.setLayout(new BorderLayout());
      
      // configuration panel
      m_type_configuration_panel = new TypeConfigurationPanel(    this, 
         m_data_type_owner, -1, m_data_type_owner.getItemType());
      
      // left panel with text label
      JPanel left_panel = new JPanel();
      // JPanel defaults to FlowLayout, so the NORTH constraint has no effect here.
      left_panel.add(BorderLayout.NORTH, new JLabel("Type: ")); // default text
      
      // add all three panels
      m_inner_panel.add(BorderLayout.WEST, left_panel);
      m_inner_panel.add(BorderLayout.CENTER, m_type_configuration_panel);
      m_inner_panel.add(BorderLayout.SOUTH, createButtonPanel()); // button panel
      // Must follow creation of the configuration panel; a null error with true highlights nothing
      // specific.
      m_type_configuration_panel.highlightValidationError(null, true);
      
      // Created after the configuration panel, which it may query through this dialog; built from
      // the owner's current DataType, so it may be null for an owner that is neither Attribute nor
      // TypeDef.
      m_validation_control_panel = new ValidationDetailControlPanel(this, getDataType(m_data_type_owner));
      // add inner panel to dialog
      add(BorderLayout.CENTER, m_inner_panel);
      // The validation panel is added to the dialog itself, below the inner panel, so Reset never
      // removes it.
      add(BorderLayout.SOUTH, m_validation_control_panel);
   }
   
   /**
    * Retrieves current DataType object associated with a TypeHolder
    * object.
    * @param type_holder TypeHolder provider
    * @return DataType object or null (e.g. if holder is null or neither Attribute nor TypeDef)
    */
   private DataType getDataType(NamedTypeProvider type_holder) {
      if (type_holder == null) {
         return(null);
      }
      if (type_holder instanceof Attribute) {
         // For an Attribute the type is the attribute's own type; for a TypeDef it is the type it
         // refers to.
         return((Attribute) type_holder).getType();
      }
      if (type_holder instanceof TypeDef) {
         return(((TypeDef) type_holder).getReferredType());
      }
      return(null);
   }
   
   /**
    * Creates button panel used for apply, reset and cancel
    * @return button panel
    */
   private JPanel createButtonPanel() {
      JPanel button_panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      button_panel.setLayout(layout);
      GridBagConstraints gbc = new GridBagConstraints();
      
      // 'Apply' button
      m_apply_button = new JButton("Apply");
      // Apply and Reset only work on editable dialogs; Cancel always stays enabled so a read-only
      // dialog can still be closed.
      m_apply_button.setEnabled(m_editable);
      m_apply_button.addActionListener(this);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      // Equal weights on the outer columns and zero on the middle keep the three buttons grouped
      // at the centre: Apply anchored east, Cancel west.
      gbc.weightx = 50;
      gbc.weighty = 50;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_apply_button, gbc);
      button_panel.add(m_apply_button);
      
      // 'Reset' button
      m_reset_button = new JButton("Reset");
      m_reset_button.setEnabled(m_editable);
      m_reset_button.addActionListener(this);
      gbc.gridx++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 50;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_reset_button, gbc);
      button_panel.add(m_reset_button);
      
      // 'Cancel' button
      m_cancel_button = new JButton("Cancel");
      m_cancel_button.setEnabled(true);
      m_cancel_button.addActionListener(this);
      gbc.gridx++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 50;
      gbc.weighty = 50;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;         
      layout.setConstraints(m_cancel_button, gbc);
      button_panel.add(m_cancel_button);
      return(button_panel);
   }

   /**
    * ActionListener that wraps some internal listener implementation
    * and informs main services in case of RuntimeExceptions by callback.
    * @param event some ActionEvent
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         processActionEvent(event);
      } catch (java.lang.RuntimeException e) {
         // Exceptions are handed to main services instead of escaping into the Swing event thread;
         // checked exceptions cannot occur here.
         m_main_services.processUnhandledException(e, event);
      }
   }
   
   /**
    * Processes button clicks
    * @param event some ActionEvent
    */
   private void processActionEvent(ActionEvent event) {
      if (event.getSource() == m_cancel_button ) {
         // 'Cancel'
         setVisible(false);
         m_option = OPTION_CANCEL;
      } else if (event.getSource() == m_reset_button) {
         // 'Reset'
         // remove old config panel
         m_inner_panel.remove(m_type_configuration_panel);
         
         // create and add new config panel
         m_type_configuration_panel = new TypeConfigurationPanel(    this, 
            m_data_type_owner, -1, m_data_type_owner.getItemType());
         m_inner_panel.add(BorderLayout.CENTER, m_type_configuration_panel);
         // validate() is needed so the layout picks up the replaced child component.
         m_inner_panel.validate();
         
         // Unlike init(), this passes false; any remembered m_highlighted_validation_error is not
         // cleared here.
         m_type_configuration_panel.highlightValidationError(null, false);
      } else if (event.getSource() == m_apply_button) {
         // 'Apply'
         setVisible(false);
         m_option = OPTION_APPLY;
      }
   }
   
   /**
    * Updates error navigation control panel state.
    */
   void updateErrorNavigation() {
      // Drops the remembered error once its model item is no longer shown, e.g. after a Reset or a
      // change of the type structure.
      if ((m_highlighted_validation_error != null)
          && (!isDisplayed(m_highlighted_validation_error.getModelItem()))) {
         m_highlighted_validation_error = null;
      }
      m_validation_control_panel.updateErrorNavigation();
   }
   
   /**
    * Checks if a model item is displayed in this dialog
    * @param model_item some model_item
    * @return true if item is displayed, else false
    */
   boolean isDisplayed(ModelItem model_item) {
      if (model_item == null) {
         return(false);
      }
      // Requires init() to have run; with a null owner the panel does not exist.
      return(m_type_configuration_panel.isDisplayed(model_item));
   }
   
   /**
    * Highlights a ValidationError in this dialog, but makes
    * sure currently highlighted validation error is 'unhighlighted'.
    * @param new_validation_error ValidationError to highlight or null
    */
   void highlightValidationError(ValidationError new_validation_error) {
      // de-highlight current
      if (m_highlighted_validation_error != null) {
         ModelItem mi = m_highlighted_validation_error.getModelItem();
         // Unhighlighting uses a fresh ValidationError carrying only the model item, with code 0
         // and no message, since only the item identifies what to clear.
         m_type_configuration_panel.highlightValidationError(    new ValidationError(mi, 0, null), 
                                                                  false);
      }
      
      // highlight new
      m_highlighted_validation_error = new_validation_error;
      // A null argument just clears the highlight after the old one was removed.
      m_type_configuration_panel.highlightValidationError(    m_highlighted_validation_error,
                                                                  true);
   }
   
   /**
    * Retrieves reference to Model, if configuration dialog is associated with
    * a model object, else null.
    * @return model reference or null
    */
   public InformationModel getModel() {
      if (m_data_type_owner != null) {
         return(m_data_type_owner.getModel());
      }
      return(null);
   }
   
   /**
    * Retrieves reference to NamedTypeProvider, if configuration dialog is
    * associated with a model item that can act as such, else null.
    * @return owner reference or null
    */
   public NamedTypeProvider getDataTypeOwner() {
	   return(m_data_type_owner);
   }
   
   /**
    * Retrieves reference to provider for validation state icons.
    * @return ValidationStateIconProvider instance
    */
   ValidationStateIconProvider getValidationStateIconProvider() {
      return(m_validation_state_icon_provider);
   }
   
   /**
    * Retrieves selected option.
    * @return OPTION_APPLY or OPTION_CANCEL
    */
   public byte getOption() {
      return(m_option);
   }

   /**
    * Creates a DataType object containing the information
    * defined in the dialog. 
    * Only if option "Apply" was chosen.
    * @return DataType object or null if not applied
    */
   public DataType constructDataType() {
      // Cancel, closing without a button, or a null owner all return null; the panel is only read
      // after Apply.
      if (m_option != OPTION_APPLY) {
         return(null);
      }
      return(m_type_configuration_panel.constructDataType(m_data_type_owner));
   }
}
