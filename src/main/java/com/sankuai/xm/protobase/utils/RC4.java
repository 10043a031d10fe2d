/*
 * RC4 stream cipher: init builds a 256-entry permutation from a 1 to 256 byte key, and encrypt
 * XORs each byte with the next keystream byte.
 */
package com.sankuai.xm.protobase.utils;

public class RC4{

	private int keylen;//密钥字节数组长度
	private int S[]=new int[256];
	private int T[]=new int[256];
	private int lasti = 0;
	private int lastj = 0;
	 
	//初始化使用的函数
	public void init(byte[]key){

		//key长度限制为1-256
		if (!(key.length>=1 && key.length<=256)) {
			// A key outside this range returns at once, leaving S, T and the saved counters as
			// they were.
			return ;
		}
		keylen=key.length;
		lasti=0;
		lastj=0;
		int tmp=0,i;
		//初始化加密数组为从0到255
		for(i=0;i<256;i++){
			S[i]=i;
			T[i]=key[i%keylen]&0xFF;
		}
		//初始化置换数组
		for(i=0;i<256;i++){
			tmp=(S[i]+tmp+T[i])%256;
			swap(S,i,tmp);
		}
		return ;
	}

	//置换函数,置换数组的i号元素和j号元素
	private void swap(int S[],int i,int j){
		int tmp=S[i];
		S[i]=S[j];
		S[j]=tmp;
	}
	
	//加密时使用的函数
	public byte[] encrypt(byte[] plaintxt)
	{
		int i=lasti;
		int j=lastj;
		 
		byte[] ciphertxt = new byte[plaintxt.length];
		int t;
		for (int counter = 0; counter<plaintxt.length;counter++){
			i=(i+1)&0xFF;
			j=(S[i]+j)&0xFF;
			swap(S,i,j);
			t=(S[i]+S[j])&0xFF;
			int k=S[t];
			ciphertxt[counter] = (byte) (plaintxt[counter] ^ k);
		}
		
		// Saving i and j continues one keystream across calls, so decryption must see the same
		// bytes in the same order.
		lasti=i;lastj=j;		 
		return ciphertxt;
	}
	 
	//解密使用的函数
	public byte[] decrypt(byte[] ciphertxt)
	{
		return encrypt(ciphertxt);
	}
	
}
