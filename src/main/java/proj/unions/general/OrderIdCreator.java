/*
 * Builds order ids by writing each '#'-separated decimal number of a custom-info string in base
 * 61, then the current time in milliseconds, with 'Z' after each part. It can also turn base-61
 * text back into a long.
 */
package proj.unions.general;

public class OrderIdCreator {

	/**
	 * 创建订单
	 */
	public static String createOrderId(String customInfo){
		// Each part must parse as a long, or Long.parseLong throws NumberFormatException. For
		// example, "12#5" gives "cZ5Z" followed by the time.
		String[] customInfoParts = customInfo.split("#");
		StringBuilder sb = new StringBuilder();
		for(String temp : customInfoParts){
			sb.append(_10to61(Long.parseLong(temp))).append("Z");
		}
		sb.append(_10to61(System.currentTimeMillis()));
		return sb.toString();
	}
	
	
	/**
	 * 十进制转61进制
	 */
	public static String _10to61(long i) {  
        if (i == 0) {  
            return "0";  
        } else {  
            StringBuilder buffer = new StringBuilder();  
            // Digits are prepended lowest first: for 100 the loop yields 39 ('D') and then 1,
            // giving "1D".
            for (; i > 0; i /= 61) {  
                buffer.insert(0,_10to61_(i % 61));  
            }  
            return buffer.toString();  
        }  
    }  
	
	//实际转换端,没必要调用
    private static char _10to61_(long i) {  
        char c;  
        if (i >= 0 && i <= 9)  
            c = (char) ('0' + i);  
        else if (i >= 10 && i <= 35)  
            c = (char) ('a' - 10 + i);  
        else if (i >= 36 && i <= 60)  
            c = (char) ('A' - 36 + i);  
        else {  
            c = (char) i;  
        }  
        return c;  
    } 
    
    
    /**
     * 61进制转10进制
     */
    public static long _61to10(String s) {
        long sum = 0;
        // Uses Horner's rule: "1D" gives 1, then 1*61+39=100.
        for (char c : s.toCharArray()) {
            if (sum > 0)
                sum *= 61;
            sum += _61to10_(c);
        }
        return sum;
    }
    
    private static int _61to10_(char c) {
        int sum = 0;
        if (c >= '0' && c <= '9')
            sum = c - '0';
        else if (c >= 'a' && c <= 'z')
            sum = c - 'a' + 10;
        else if (c >= 'A' && c <= 'Y')
            sum = c - 'A' + 10 + 26;
        return sum;
	} 
    
}
