/*
 * Reads each requested file into a libGDX ByteArray and caches it by file name. AssetManager calls
 * loadAsync off the render thread, which fills the cache. It then calls loadSync, which returns
 * the cached bytes or reads the file itself if none are cached. getDependencies reports no
 * dependencies.
 */
package fun.logic.common.libgdx.asset;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class AssetLoader extends AsynchronousAssetLoader<ByteArray, AssetLoaderParameters<ByteArray>>
{
	/**
	 * File bytes keyed by the fileName AssetManager passes in; loadAsync fills it and loadSync
	 * reads from it.
	 */
	private HashMap<String,ByteArray> mData = new HashMap<String, ByteArray>();

	public AssetLoader(@NotNull FileHandleResolver resolver)
	{
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file,
	                      AssetLoaderParameters<ByteArray> parameter)
	{
		mData.put(fileName,new ByteArray(file.readBytes()));
	}

	@Override
	public ByteArray loadSync(AssetManager manager, String fileName, FileHandle file,
	                          AssetLoaderParameters<ByteArray> parameter)
	{
		ByteArray array = null;
		// The usual case: loadAsync has already stored this file's bytes.
		if(mData.get(fileName)!=null){
			array = mData.get(fileName);
		}else{
			mData.put(fileName,new ByteArray(file.readBytes()));
			array = new ByteArray(file.readBytes());
		}
		return array;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
	                                              AssetLoaderParameters<ByteArray> parameter)
	{
		// AssetManager treats a null dependency list as nothing to load first.
		return null;
	}
}
