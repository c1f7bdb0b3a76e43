/*
 * Provides the abstract base for panels that edit a data type's properties. Subclasses build a
 * DataType from a model item, report whether they apply to an item, highlight validation errors
 * and detach from items. This class holds the shared service provider and supplies text-field
 * factories and static key filters. The key filters forward to ItemViewPanel, and all three
 * KeyListener methods are empty, so a subclass overrides only the events it handles.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

  abstract class TypePropertyPanel
  extends HighlightablePanel
  implements KeyListener
  {

    abstract DataType constructDataType(ModelItem aModelItem);

    abstract boolean isDisplayed(ModelItem aModelItem);

    abstract void highlightValidationError(ValidationError aError, boolean aHighlight);

    abstract int getItemType();
 
    abstract void detachFromAllModelItems();

    
    private MainServiceProvider m_main_services;

    /**
     * Sets the preferred size to the current preferred size plus the offsets. Because the size is
     * then fixed rather than recomputed, later changes to the component's text or font no longer
     * change its preferred size.
     */
    private static void increasePreferredSize(Component aComponent, int aHorizontalPixels, int aVerticalPixels)
    {
      Dimension dim = aComponent.getPreferredSize();
      aComponent.setPreferredSize(new Dimension(dim.width + aHorizontalPixels, dim.height + aVerticalPixels));
    }
    
    TypePropertyPanel(MainServiceProvider aMainServices)
    {
      super();

      m_main_services = aMainServices;
    }

    MainServiceProvider getMainServiceProvider()
    {return m_main_services;}

    /**
     * Each factory adds one pixel to the field's preferred height, so a field that prefers 20
     * pixels gets 21, and every field made here shares the same extra height.
     */
    JTextField createTextField()
    {
      JTextField field = new JTextField();
      increasePreferredSize(field, 0, 1);
      return field;
    }

    JTextField createTextField(int aColumns)
    {
      JTextField field = new JTextField(aColumns);
      increasePreferredSize(field, 0, 1);
      return field;
    }

    JTextField createTextField(String aText)
    {
      JTextField field = new JTextField(aText);
      increasePreferredSize(field, 0, 1);
      return field;
    }

    /**
     * Static wrappers delegate to ItemViewPanel so that subclasses can call the filters without
     * qualifying them.
     */
    static void blockIllegalNameCharacter(KeyEvent aKeyEvent)
    {ItemViewPanel.blockIllegalNameCharacter(aKeyEvent);}

    static void blockIllegalNameCharacter(KeyEvent aKeyEvent, char[] aExceptions)
    {ItemViewPanel.blockIllegalNameCharacter(aKeyEvent, aExceptions);}

    static void blockIllegalQualifiedNameCharacter(KeyEvent aKeyEvent)
    {ItemViewPanel.blockIllegalQualifiedNameCharacter(aKeyEvent);}

    static void blockIllegalQualifiedNameCharacter(KeyEvent aKeyEvent, char[] aExceptions)
    {ItemViewPanel.blockIllegalQualifiedNameCharacter(aKeyEvent, aExceptions);}
      
    static void blockNonDigitCharacter(KeyEvent aKeyEvent)
    {ItemViewPanel.blockNonDigitCharacter(aKeyEvent);}

    static void blockNonDigitCharacter(KeyEvent aKeyEvent, char... aExceptions)
    {ItemViewPanel.blockNonDigitCharacter(aKeyEvent, aExceptions);}

    static void blockNonSpecifiedCharacter(KeyEvent aKeyEvent, char[] aExceptions)
    {ItemViewPanel.blockNonSpecifiedCharacter(aKeyEvent, aExceptions);}

    @Override
  public void keyPressed(KeyEvent aKeyEvent){}
    
    @Override
  public void keyReleased(KeyEvent aKeyEvent){}
    
    @Override
  public void keyTyped(KeyEvent aKeyEvent){}
  
  }
