/*
 * Receives a login result from JSON through Gson: an error object, the profile strings and a
 * token, each filled from the key named in its annotation. The public no-argument constructor
 * leaves every field null until Gson or the setters fill it. Serializable lets the whole object
 * travel through Java serialization.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLoginToken implements Serializable{
	
	/**
	 * Kept fixed so that serialized copies still match the class; serializing an instance only
	 * succeeds if the value held in mError is itself serializable.
	 */
	private static final long serialVersionUID = -8348526518582250037L;

	@SerializedName("error")
    private Error mError;
	
	@SerializedName("email")
    private String mEmail;
	
	@SerializedName("firstName")
    private String mFname;
	
	@SerializedName("lastName")
    private String mLname;
	
	@SerializedName("token")
    private String mToken;
	
	@SerializedName("phone")
	private String mPhone;
	
	public UserLoginToken(){}
	
	public void setError(Error error){
		mError = error;
	}
	
	public Error getError(){
		return mError;
	}
	
	public void setEmail(String email){
        mEmail = email;
    }

    public String getEmail(){
        return mEmail;
    }
    
    public void setFirstName(String fname){
        mFname = fname;
    }

    public String getFirstName(){
        return mFname;
    }
    
    public void setLastName(String lname){
        mLname = lname;
    }

    public String getLastName(){
        return mLname;
    }
    
    public void setToken(String token){
    	mToken = token;
    }
    
    public String getToken(){
    	return mToken;
    }
    
    public void setPhone(String phone){
    	mPhone = phone;
    }
    
    public String getPhone(){
    	return mPhone;
    }
}
