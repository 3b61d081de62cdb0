/*
 * Holds the dictionary definition of one keyword: its PDSType, standard and general data types,
 * unit, value type, valid values, aliases and description. The range and length setters forward to
 * the PDSType, so a type must be set, by the constructor or setType, before they are called.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type.PDSType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;

import java.util.Vector;

public class MetaKeyword {

  protected Vector aliases = null;
  protected PDSType type;
  protected String stdType;
  protected String genType;
  protected String unit = "NONE";
  protected String description = null;
  protected String status = null;
  protected String valueType = "SCALAR";
  protected Vector validValues = null;
  protected boolean bAllowsRange = false;
	
	public MetaKeyword() {
  }
  
	public MetaKeyword( PDSType type)
	{
    this.type = type;
  }

	public void setType( PDSType type ) { this.type = type; }
	
	public void setStdType( String type )
	{ 
		// Null becomes an empty string, so stdType is never null after this call.
		if( null == type ) { type = ""; }
		stdType = type; 
	}
	
	public void setGenDataType( String type ) 
	{ 
		if( null == type ) { type = ""; }
		genType = type; 
	}
	
  public void setValidValues( String values )
  { 
	  validValues = StringUtils.parse2Vector(values); 
  }
  
  public void setValueType( String type )
  {
	  valueType = type;
	  // Only the exact string SCALAR disables ranges; any other value type, such as SEQUENCE,
	  // allows one.
	  if( type.equals( "SCALAR" ) ) { bAllowsRange = false; }
	  else bAllowsRange = true;
  }
   
  public void setDescription(String desc, String status)
  {
	  // Description and status are kept only when the PDSKeyword.STORE_DESCRIPTION flag is on;
	  // otherwise both stay as they were.
	  if (PDSKeyword.STORE_DESCRIPTION) {
		description = desc;
	    this.status = status;
	  }
  }
	
  public void setUnit( String unit ) { this.unit = unit; }
  
  public void setMaximum( String max )
  { 
	  if( null != max )
	  { type.setMaximum(max); } 
  }
  
  public void setMinimum( String min ) 
  { 
	  if( null != min )
	  { type.setMinimum(min); } 
  }
  
  public void setMaximumLength( String maxLength )
  { 
	  // A value that does not parse, such as null or 12a, is ignored, and the type keeps its
	  // previous length limit.
	  try { 
	      int val = Integer.parseInt(maxLength);
		  type.setMaxLength( val ); 
	  }catch (Exception ex )
	  { }
  }
  
  public void setMinimumLength( String minLength )
  {
	  try { 
	      int val = Integer.parseInt(minLength);
		  type.setMinLength( val ); 
	  }catch (Exception ex )
	  { }
  }
  
  public void setAliases( Vector aliases ) { this.aliases = aliases; }

}
