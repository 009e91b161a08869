/*
 * Copies values from upload-related XML replies into static string fields through FindNodeText on
 * the parser given to the constructor. Because the fields are static, all instances share one set
 * of values. Each parse overwrites only the fields it reads and leaves the rest from earlier
 * calls. Each parse method returns null without touching any field if the parser or the node is
 * missing.
 */
package kr.co.selrifen.hybrid.util;

import org.w3c.dom.Node;

public class FILE_UPLOAD_INFO {
	
	/**
	 * Static, so every instance and every parse call read and write these same class-wide values.
	 */
	public static String user_id 			  = "";
	public static String bbs_type 			  = "";
	public static String imsi_artcl_id 		  = "";
	public static String return_url 		  = "";
	
	public static String saveFileName 		  = "";
	public static String originalFileName 	  = "";
	public static String fileSize 			  = "";
	
	public static String img_upload_code 	  = "";
	public static String img_upload_file_save_name 	  = "";

	public static String seq_no 	  = "";
	public static String code 	  = "";
	public static String message 	  = "";
	
	/**
	 * An instance made this way has no parser, so all three parse methods return null.
	 */
	public FILE_UPLOAD_INFO() 
	{
		
	}
	
	private zXmlParser m_pXmlParser = null;
	public FILE_UPLOAD_INFO(zXmlParser pXmlParser)
	{
		m_pXmlParser = pXmlParser;
	}
	
	/**
	 * XML파일을 파싱한다
	 * 
	 * @param  pXmlNode XML 노드포인터
	 * @return 파싱된 정보, 파서나 노드가 없으면 null
	 */
	public FILE_UPLOAD_INFO FileUploadParsingXml(Node pXmlNode)
	{
		// Both checks come before any assignment, so a null return leaves the static fields as
		// they were.
		if( m_pXmlParser == null ) return null;
		if( pXmlNode == null )  return null;
		
		// 사용자ID
		user_id  = m_pXmlParser.FindNodeText(pXmlNode, "user_id") ;
		// A null lookup result becomes "", so after a parse these fields never hold null.
		if( user_id == null ) user_id = "";
		
		// 게시판구분
		bbs_type = m_pXmlParser.FindNodeText(pXmlNode, "bbs_type") ;
		if( bbs_type == null ) bbs_type = "";
		
		// 임시기사(게시물)ID
		imsi_artcl_id = m_pXmlParser.FindNodeText(pXmlNode, "imsi_artcl_id") ;
		if( imsi_artcl_id == null ) imsi_artcl_id = "";
		
		// 사진첨부페이지로 돌아가기 위한 URL 파라메터
		return_url = m_pXmlParser.FindNodeText(pXmlNode, "return_url") ;
		if( return_url == null ) return_url = "";
		
		// 저장파일명
		saveFileName = m_pXmlParser.FindNodeText(pXmlNode, "saveFileName") ;
		if( saveFileName == null ) saveFileName = "";
		
		// 원본파일명
		originalFileName = m_pXmlParser.FindNodeText(pXmlNode, "originalFileName") ;
		if( originalFileName == null ) originalFileName = "";
		
		// 파일사이즈
		fileSize = m_pXmlParser.FindNodeText(pXmlNode, "fileSize") ;
		if( fileSize == null ) fileSize = "";
		
		// The data lives in static fields, so this returned instance shows the same values as any
		// other.
		return this;		
	}

	/**
	 * XML파일을 파싱한다
	 * 
	 * @param  pXmlNode XML 노드포인터
	 * @return 저장 파일명, 파서나 노드가 없으면 null
	 */
	public String FileUploadParsingXmlInJavaScript(Node pXmlNode)
	{
		if( m_pXmlParser == null ) return null;
		if( pXmlNode == null )  return null;
		
		// 파일명	
		img_upload_file_save_name	  = m_pXmlParser.FindNodeText(pXmlNode, "file_save_name") ;
		if( img_upload_file_save_name == null ) img_upload_file_save_name = "";
		
		return img_upload_file_save_name;		
	}	
	
	/**
	 * XML파일을 파싱한다
	 * 
	 * @param  pXmlNode XML 노드포인터
	 * @return 파싱된 정보, 파서나 노드가 없으면 null
	 */
	public FILE_UPLOAD_INFO RecodeFileUploadParsingXml(Node pXmlNode)
	{
		if( m_pXmlParser == null ) return null;
		if( pXmlNode == null )  return null;
		
		// user_id is shared with FileUploadParsingXml, so whichever parse ran last decides its
		// value.
		code 	    = m_pXmlParser.FindNodeText(pXmlNode, "code") ;
		if( code == null ) code = "";
		
		message 	    = m_pXmlParser.FindNodeText(pXmlNode, "message") ;
		if( message == null ) message = "";
	
		user_id 	    = m_pXmlParser.FindNodeText(pXmlNode, "user_id") ;
		if( user_id == null ) user_id = "";		
		
		seq_no 	    = m_pXmlParser.FindNodeText(pXmlNode, "seq_no") ;
		if( seq_no == null ) seq_no = "";

		return this;		
	}	
	
}
