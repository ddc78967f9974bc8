/*
 * Singleton that exposes the "lite" endpoints and the stored company. Enterprise info, notices and
 * task categories are requested with caching on, tasks by type with caching off, and login is
 * posted through the encrypted path. Company data lives in CompanyCenter. The local field is a
 * copy taken at construction and updated only through this class's save and remove methods.
 */
package com.brarara.service.service;

import com.brarara.service.entity.Company;
import com.brarara.service.http.Response;

import io.reactivex.Observable;

import java.util.Map;

public class LiteService extends BaseService {

    public static final int API_VERSION = 2;
    /**
     * Can drift from CompanyCenter if that class is changed directly; getCompany reads
     * CompanyCenter instead of this field.
     */
    public Company company;

    public LiteService() {
        company = CompanyCenter.getInstance().getCompany();
    }

    public static final class LiteServiceHolder {
        public static final LiteService instance = new LiteService();

        private LiteServiceHolder() {
        }
    }

    public static synchronized LiteService getInstance() {
        return LiteServiceHolder.instance;
    }

    public Company getCompany() {
        return CompanyCenter.getInstance().getCompany();
    }

    /**
     * Returns -1 when no company is stored.
     */
    public long getCompanyId() {
        Company companyInfo = getCompany();
        if (companyInfo != null) {
            return companyInfo.getId();
        }
        return -1;
    }

    public Observable<Response> getEnterpriseInfo(Map<String, Object> params){
        return requestCached("lite/customers/getEnterpriseInfo",params,true);
    }

    public Observable<Response> getNotices(Map<String, Object> params){
        return requestCached("lite/admin/getNotices",params,true);
    }

    public Observable<Response> getTaskCategories(Map<String, Object> params){
        return requestCached("lite/tasks/getTaskCategories",params,true);
    }

    /**
     * Caching is off here, unlike the other lite lookups, so this list is always fetched.
     */
    public Observable<Response> getTasksByType(Map<String, Object> params){
        return requestCached("lite/tasks/getTasksByType",params,false);
    }

    public Observable<Response> loginByCode(Map<String, Object> values){
        // The int prefix is concatenated, giving the method "2/customers/loginByCode".
        return requestEncrypted(API_VERSION + "/customers/loginByCode",values);
    }

    /**
     * The local copy is cleared only when CompanyCenter reports success, so a failed removal
     * leaves it unchanged.
     */
    public boolean removeCompany(){
        if(CompanyCenter.getInstance().removeCompany()){
            this.company = null;
            return true;
        };
        return false;
    }

    public boolean saveCompany(Company company){
        if(CompanyCenter.getInstance().saveCompany(company)){
            this.company = company;
            return true;
        };
        return false;
    }
}
