/*
 * Hosts model editor presentations for information models. The container asks this subclass to
 * check a representation, to build a ModelEditorComponent for a descriptor and model, and to
 * supply a blank placeholder, which is the shared null instance kept in a static field. The
 * accessors cast stored representations to InformationModel, relying on configureRepresentation
 * accepting nothing else.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.PresentationComponent;
import de.prineza.yas.module.PresentationContainerPanel;
import de.prineza.yas.module.Representation;

public class ModelEditorPanel
  extends PresentationContainerPanel
{
  static ModelEditorComponent s_blank_presentation = null;


  public ModelEditorPanel(MainServiceProvider main_services)
  {
    super(
      main_services,
      "INFORMATION_MODEL",
      "MODEL_EDITOR",
      "Model editor",
      false);
  }


  @Override
  protected synchronized PresentationComponent blankPresentation()
  {
    if (s_blank_presentation == null)
      s_blank_presentation = ModelEditorComponent.getNullInstance();

    return s_blank_presentation;
  }


  @Override
  protected PresentationComponent newPresentation(
    FileDescriptor fd,
    Representation representation)
  {
    return new ModelEditorComponent(
      m_main_services,
      this,
      fd,
      (InformationModel)representation);
  }


  @Override
  protected boolean configureRepresentation(Representation representation)
  {
    // Rejects null and any representation that is not an InformationModel, which the cast in
    // newPresentation depends on.
    if ((representation == null) ||
      (representation instanceof InformationModel == false))
    {
      return false;
    }

    return true;
  }


  @Override
  public void syncProgramSettings()
  {
  }


  public InformationModel[] getInformationModels()
  {
    // Copies into a new array of the same length, casting each entry; an empty container gives an
    // empty array.
    Representation[] ims = getRepresentations();

    int im_count = ims.length;
    InformationModel[] im_modules = new InformationModel[im_count];
    for (int i_im = 0; i_im < im_count; i_im++)
      im_modules[i_im] = (InformationModel)ims[i_im];

    return im_modules;
  }


  public InformationModel getInformationModel(FileDescriptor fd)
  {
    return (InformationModel)getRepresentation(fd);
  }


  @Override
  public String toString()
  {
    return "ModelEditorPanel";
  }
}
