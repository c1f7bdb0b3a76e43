package de.prineza.yas.viewport.im;

import de.prineza.yas.main.api.MainServiceProvider;

import javax.swing.Icon;

/**
 * Gives the icon of a validation state, and tells whether validation state icons are shown.
 */
class ValidationStateIconProvider
{
  private MainServiceProvider m_main_services;
  /**
   * Fixed at construction. The icons are given even when this is false; callers check
   * isValidationStatusIconEnabled().
   */
  private boolean m_enabled;

  ValidationStateIconProvider(MainServiceProvider main_services, boolean enabled)
  {
    m_main_services = main_services;
    m_enabled = enabled;
  }

  /**
   * 1 invalid, 2 valid but sub-items unknown, 3 valid; any other state is unknown.
   */
  Icon getValidationStateIcon(byte validation_state)
  {
    switch (validation_state)
    {
      case 1:
        // All icons are loaded at size 24.
        return m_main_services.getResourceLoader().getIcon("invalid", 24);
      case 2:
        return m_main_services.getResourceLoader().getIcon("valid_unknown", 24);
      case 3:
        return m_main_services.getResourceLoader().getIcon("valid_valid", 24);
      default:
        // This also covers 0 and negative states.
        return m_main_services.getResourceLoader().getIcon("unknown", 24);
    }
  }

  boolean isValidationStatusIconEnabled()
  {
    return m_enabled;
  }
}
