/*
 * Keeps the current Company in memory and on disk as company.bin in the app files directory,
 * serialized with Kryo. getCompany loads it lazily; when no file yields a value it moves older
 * JSON data stored under the "companyInfo" key into the file and then deletes that key.
 * saveCompany and removeCompany change the file and the in-memory field together. Every method
 * that touches the field is synchronized on the single shared instance.
 */
package com.brarara.service.service;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.brarara.service.WcsService;
import com.brarara.service.entity.Company;
import com.brarara.service.utils.JsonUtils;
import com.brarara.service.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CompanyCenter {

    public Context context;
    /**
     * Null means not loaded yet or removed; getCompany retries the load on each call while it
     * stays null.
     */
    private Company company;

    private static final String companyInfoKey = "companyInfo";
    private static final String companyKey = "company";

    public CompanyCenter() {
        context = WcsService.getContext();
    }

    public static final class CompanyCenterHolder {
        public static final CompanyCenter instance = new CompanyCenter();

        private CompanyCenterHolder() {
        }
    }

    /**
     * The holder class builds the instance the first time this is called.
     */
    public static synchronized CompanyCenter getInstance() {
        return CompanyCenterHolder.instance;
    }


    public File getCompanyFile() {
        String fileName = companyKey + ".bin";
        return new File(context.getFilesDir(), fileName);
    }

    public Company getCompany() {
        Company result;
        // Locking here keeps concurrent first calls from loading twice; saveCompany below takes
        // the same lock again, which Java allows.
        synchronized (this) {
            result = company;
            if (result == null) {
                try {
                    File file = getCompanyFile();
                    if (file.exists()) {
                        Kryo kryo = new Kryo();
                        Input input = new Input(new FileInputStream(file));
                        Company value = kryo.readObject(input, Company.class);
                        company = value;
                    }
                    // Reached when the file is absent or deserialized to null; if reading the file
                    // throws, the catch skips this fallback and the call returns null.
                    if(company == null){
                        //获取旧的数据
                        String oldData = SpUtils.decodeString(companyInfoKey);
                        company = JsonUtils.getGson().fromJson(oldData,Company.class);
                        if(company != null){
                            if (saveCompany(company)) {
                                // The old key is dropped once the JSON data has been written to
                                // the file, so later reads skip this step.
                                SpUtils.removeKey(companyInfoKey);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // May return null; because the field stays null, the next call tries the whole
                // load again.
                return company;
            }
        }
        return result;
    }

    /**
     * The result of delete() is not checked, so true comes back whenever no exception is thrown.
     * On an exception AnswerService clears its user cache and false is returned.
     */
    public synchronized boolean removeCompany() {
        try{
            File file = getCompanyFile();
            if (file.exists()) {
                file.delete();
            }
            company = null;
            return true;
        }catch (Exception e){
            AnswerService.getInstance().clearUserCache();
            return false;
        }
    }

    /**
     * The field is replaced only after the write finishes; on any exception it keeps its old value
     * and false is returned.
     */
    public synchronized boolean saveCompany(Company company) {
        try {
            File file = getCompanyFile();
            Kryo kryo = new Kryo();
            Output output = new Output(new FileOutputStream(file));
            kryo.writeObject(output, company);
            output.close();
            this.company = company;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
